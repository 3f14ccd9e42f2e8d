// Stand-in of the form platform: a transaction over the in-memory data store, kept as a copy of its rows.
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class TXHandle {

    private final Map<String, List<DynamicObject>> snapshot = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    /** Ends the transaction; after markRollback the store gets back the rows it had when it began. */
    public void close() {
        if (rollback) {
            Store.restore(snapshot);
        }
    }
}
