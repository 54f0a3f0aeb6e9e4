/*
 * Records a SQL string and up to capacity positional arguments through the bind methods, then
 * replays them onto another program in bindTo. Instances are recycled through a static pool keyed
 * by capacity. acquire takes the smallest pooled statement whose capacity fits the argument count,
 * or creates one, and release puts it back. Pool access is guarded by synchronizing on the map
 * itself.
 */
package app.db;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.db.sqlite.SqlProgram;
import app.db.sqlite.SqlQuery;

public class PooledStatement implements SqlQuery, SqlProgram {
    // Pool of unused statements, sorted by their capacity.
    static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();

    private volatile String sql;
    final int capacity;
    int bindCount;

    /**
     * Type tag per parameter index: 1 null, 2 long, 3 double, 4 string, 5 blob. A 0 matches no
     * case, so bindTo binds nothing for that index.
     */
    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // Each array gets capacity + 1 slots because parameter indices start at 1, leaving slot 0
        // unused.
        this.types = new int[capacity + 1];
        this.longs = new long[capacity + 1];
        this.doubles = new double[capacity + 1];
        this.strings = new String[capacity + 1];
        this.blobs = new byte[capacity + 1][];
    }

    private static void trimPool() {
        // Once more than 15 statements are pooled, the largest capacities are dropped until 10
        // remain; with 16 entries toRemove is 6, so the 6 highest keys go.
        if (pool.size() > 15) {
            int toRemove = pool.size() - 10;
            Iterator<Integer> iterator = pool.descendingKeySet().iterator();
            while (--toRemove >= 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    public static PooledStatement acquire(String query, int argumentCount) {
        TreeMap<Integer, PooledStatement> pool = PooledStatement.pool;
        synchronized (pool) {
            // ceilingEntry gives the smallest capacity not below argumentCount, so a request for 3
            // may reuse a statement of capacity 5; removing the entry keeps other threads from
            // getting it too.
            Map.Entry<Integer, PooledStatement> entry = pool.ceilingEntry(argumentCount);
            if (entry != null) {
                pool.remove(entry.getKey());
                PooledStatement sqLiteQuery = entry.getValue();
                sqLiteQuery.setup(query, argumentCount);
                return sqLiteQuery;
            }
        }
        // With no fit, a new statement sized exactly to argumentCount is built outside the lock.
        PooledStatement sqLiteQuery = new PooledStatement(argumentCount);
        sqLiteQuery.setup(query, argumentCount);
        return sqLiteQuery;
    }

    void setup(String query, int bindCount) {
        this.sql = query;
        this.bindCount = bindCount;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlProgram program) {
        // Only indices 1 through bindCount are replayed, which can be fewer than capacity on a
        // reused statement.
        for (int index = 1; index <= bindCount; ++index) {
            switch (this.types[index]) {
                case 1:
                    program.bindNull(index);
                    break;
                case 2:
                    program.bindLong(index, longs[index]);
                    break;
                case 3:
                    program.bindDouble(index, doubles[index]);
                    break;
                case 4:
                    program.bindString(index, strings[index]);
                    break;
                case 5:
                    program.bindBlob(index, blobs[index]);
                    break;
            }
        }
    }

    // Returns this statement to the pool for reuse.
    public void release() {
        TreeMap<Integer, PooledStatement> pool = PooledStatement.pool;
        synchronized (pool) {
            // Because the map is keyed by capacity, releasing a statement whose capacity is
            // already pooled replaces that entry, so at most one per capacity is kept.
            pool.put(capacity, this);
            trimPool();
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = 4;
        strings[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }
}
