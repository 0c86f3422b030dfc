// Stand-in for the map engine's query parameters; the stand-in data provider reads every row.
package com.zalberio.dp;

/**
 * Parameters of a data provider query.
 */
public class QueryParams {

    public static final QueryParams m_defaultQP = new QueryParams();
}
