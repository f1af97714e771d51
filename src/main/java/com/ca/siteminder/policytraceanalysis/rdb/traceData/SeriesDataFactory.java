/*
 * Adds bulk deletes of count-step rows to the series factory, running raw JDBC statements on the
 * connection the factory holds. clearAllSeries empties the whole series_data_count_step table,
 * while clearSeries removes only rows whose series_name matches; neither touches the series_data
 * table. Each prepares a statement, executes it, reads the update count, closes the statement in a
 * finally block, prints the count, and rethrows any SQLException as an unchecked RuntimeException.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.SeriesDataFactory_Base;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SeriesDataFactory extends SeriesDataFactory_Base
    {

    public void clearAllSeries()
        {
        try
            {
            String deleteSQL = "truncate table series_data_count_step";
            PreparedStatement myStmt = getConnection().getJdbcConnection().prepareStatement(deleteSQL);
            int delCount;
            try
                {
                myStmt.execute();
                delCount = myStmt.getUpdateCount();
                }
            finally
                {
                myStmt.close();
                }
            System.out.println("Deleted " + delCount + " rows");
            }
        catch (SQLException ex) { throw new RuntimeException(ex); }
        }

    public void clearSeries(String seriesName)
        {
        try
            {
            String delSQL = "delete from series_data_count_step where series_name = ?";
            PreparedStatement myStmt = getConnection().getJdbcConnection().prepareStatement(delSQL);
            int delCount;
            try
                {
                // Binding the name as a parameter, rather than concatenating it into the SQL,
                // makes names containing quotes match literally.
                myStmt.setString(1,seriesName);
                myStmt.execute();
                delCount = myStmt.getUpdateCount();
                }
            finally
                {
                myStmt.close();
                }
            System.out.println("Delete " + delCount + " rows");
            }
        catch (SQLException ex) { throw new RuntimeException(ex); }
        }

    }
