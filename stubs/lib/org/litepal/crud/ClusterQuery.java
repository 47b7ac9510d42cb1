// Stand-in for LitePal 1.x (org.litepal.crud.ClusterQuery), written for this project with only the members the app
// calls.
package org.litepal.crud;

import java.util.List;

/**
 * A query built by DataSupport.where, run by find.
 */
public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Reads the rows of modelClass matching the where conditions, in stored order.
     */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.find(modelClass, conditions);
    }
}
