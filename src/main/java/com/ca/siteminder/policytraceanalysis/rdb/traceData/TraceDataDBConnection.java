/*
 * Creates the trace-data schema on first use. checkBuildTables asks the JDBC metadata whether a
 * table named series_data exists, and only when it is missing does buildTables create series_data,
 * series_data_count_step and an index on the latter inside one transaction. The check looks only
 * at series_data, so a database that has series_data but no series_data_count_step is treated as
 * already built. Failures are printed rather than thrown: a metadata error makes isTablesExist
 * report false, and a creation error rolls the transaction back.
 */
package com.ca.siteminder.policytraceanalysis.rdb.traceData;

import com.ca.siteminder.policytraceanalysis.rdb.traceData.gen.TraceDataDBConnection_Base;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TraceDataDBConnection extends TraceDataDBConnection_Base
    {

    public boolean isTablesExist()
        {
        String types[] = {"TABLE"};
        DatabaseMetaData meta = null;
        boolean tablesExist = false;

        try {
            meta = getJdbcConnection().getMetaData();
            // Null catalog, schema and name pattern list every table visible to the connection.
            // The name is compared case-insensitively because databases may store unquoted
            // identifiers in upper or lower case.
            try (ResultSet res = meta.getTables(null, null, null, types)) {
            while (res.next())
                {
                String tableName = res.getString("TABLE_NAME");
                if (tableName.equalsIgnoreCase("series_data"))
                    return(true);
                }
            }
            }
        catch (SQLException e)
            {
            e.printStackTrace();
            }

        return(false);
        }

    public void checkBuildTables()
        {
        if (isTablesExist())
            return;

        buildTables();
        }

    public void buildTables()
        {
        try (Statement myStmt = getJdbcConnection().createStatement())
            {
            startTransaction();

            String buildSQL = "create table series_data (" +
                    "        series_name varchar(500),"+
                    "        primary key (series_name)"+
                    "    )";
            myStmt.execute(buildSQL);

            buildSQL = "    create table series_data_count_step ("+
                    "        series_name varchar(500),"+
                    "        time_tick bigint,"+
                    "        value bigint,"+
                    "        max_value bigint,"+
                    "        min_value bigint,"+
                    "        av_value double precision,"+
                    "        primary key (series_name, time_tick)"+
                    "    )";
            myStmt.execute(buildSQL);

            buildSQL = "create index series_data_count_step_idx1 on series_data_count_step (series_name, time_tick)";

            myStmt.execute(buildSQL);
            commitTransaction();
            }
        catch (SQLException e)
            {
            rollbackTransaction();
            e.printStackTrace();
            }
        }

    }
