/*
 * A small replacement, written for this project, for a third-party Swing helper class that no
 * package registry serves. It holds only the member the project calls.
 */
package darrylbu.util;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;

import javax.swing.JComponent;

public class SwingUtils {

	/**
	 * Searches the components under c, depth first, for the first one of the given class whose
	 * property (read through get<Property>() or is<Property>()) equals value. Null if none.
	 */
	public static <T extends JComponent> T getDescendantOfType(Class<T> clazz, Container c, String property,
			Object value) {
		for (Component child : c.getComponents()) {
			if (clazz.isInstance(child) && propertyEquals(child, property, value)) {
				return clazz.cast(child);
			}
			if (child instanceof Container) {
				T found = getDescendantOfType(clazz, (Container) child, property, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean propertyEquals(Component component, String property, Object value) {
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method getter = component.getClass().getMethod(prefix + property);
				Object found = getter.invoke(component);
				return value == null ? found == null : value.equals(found);
			} catch (NoSuchMethodException e) {
				// try the next form of the getter
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
