/*
 * A small replacement, written for this project, for a third-party JFreeChart axis patch that no
 * package registry serves. It holds only the members the project calls.
 */
package patch.skipcategorylabels;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPosition;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.text.TextBlock;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;

/**
 * A category axis that, when there are too many categories for their labels to fit side by side,
 * labels only every n-th category so that labels do not overlap. Every category keeps its tick,
 * so label positions still follow the tick index.
 */
public class CategoryAxisSkipLabels extends CategoryAxis {

	// gap kept between two shown labels, in points
	static final double LABEL_GAP = 4.0;

	boolean displaySkippedTickMarks = true;
	// this replacement knows one way of choosing labels: every n-th one
	int algorithmType = 0;

	public CategoryAxisSkipLabels(String label) {
		super(label);
	}

	// Tick marks are drawn for every category by CategoryAxis; this keeps the caller's choice.
	public void setDisplaySkippedTickMarks(boolean displaySkippedTickMarks) {
		this.displaySkippedTickMarks = displaySkippedTickMarks;
	}

	public void setAlgorithmType(int algorithmType) {
		this.algorithmType = algorithmType;
	}

	@Override
	public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
		List ticks = super.refreshTicks(g2, state, dataArea, edge);
		if (ticks.isEmpty()) {
			return ticks;
		}
		boolean horizontal = RectangleEdge.isTopOrBottom(edge);
		CategoryLabelPosition position = getCategoryLabelPositions().getLabelPosition(edge);

		// the room one label needs along the axis, for the widest label
		double labelSize = 0;
		for (Object o : ticks) {
			Comparable category = ((CategoryTick) o).getCategory();
			g2.setFont(getTickLabelFont(category));
			labelSize = Math.max(labelSize, horizontal ? g2.getFontMetrics().stringWidth(category.toString())
					: g2.getFontMetrics().getHeight());
		}
		double length = horizontal ? dataArea.getWidth() : dataArea.getHeight();
		int step = (int) Math.max(1, Math.ceil(ticks.size() * (labelSize + LABEL_GAP) / length));

		List result = new ArrayList();
		double max = 0;
		for (int i = 0; i < ticks.size(); i++) {
			Comparable category = ((CategoryTick) ticks.get(i)).getCategory();
			TextBlock label = new TextBlock();
			if (i % step == 0) {
				label = TextUtilities.createTextBlock(category.toString(), getTickLabelFont(category),
						getTickLabelPaint(category));
				max = Math.max(max, horizontal ? calculateTextBlockHeight(label, position, g2)
						: calculateTextBlockWidth(label, position, g2));
			}
			result.add(new CategoryTick(category, label, position.getLabelAnchor(), position.getRotationAnchor(),
					position.getAngle()));
		}
		state.setMax(max);
		return result;
	}
}
