/*
 * Keeps a queue of started ThreadedHttpConnection workers and hands one out for each
 * acquireConnection call. The constructor builds the queue and calls configure, which sets the
 * cap, shuts down any existing workers and creates a first worker. If that first worker cannot be
 * built, the queue is dropped and OutOfMemoryError is thrown. acquireConnection prefers an idle
 * worker, then creates one while under the cap, and otherwise picks an existing worker at random.
 * After closePool the queue is null, so any further call on the pool fails.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Random;

// Threaded Connection Pool
public class HttpConnectionPool{
    private boolean socketMode = false;
    private LinkedQueue connections = null;
    private int maxConnections = 0;

    public HttpConnectionPool(boolean socketMode){
        connections = null;

        try{
            connections = new LinkedQueue();
        }catch( java.lang.OutOfMemoryError e ){
            throw e;
        }

        configure(socketMode);
    }

    public void closePool(){
        if( connections != null ){
            releaseAll();
            connections.clear();
        }

        connections = null;
    }

    /**
     * The cap is 1 worker in socket mode and 4 otherwise; releaseAll runs first, so reconfiguring
     * discards every running worker before the new first one is created.
     */
    public void configure(boolean socketMode){
        this.socketMode = socketMode;

        if( socketMode ){
            maxConnections = 1;
        }else{
            maxConnections = 4;
        }

        releaseAll();

        ThreadedHttpConnection firstConnection =  createConnection();

        if( firstConnection == null ){
            connections.clear();
            connections = null;
            throw new java.lang.OutOfMemoryError();
        }
    }

    /**
     * The worker's thread is started before it is queued at the front; on OutOfMemoryError the
     * partial node and worker are torn down and null is returned instead of throwing.
     */
    public ThreadedHttpConnection createConnection(){
        ThreadedHttpConnection conn = null;
        LinkedNode node = null;

        try{
            conn = new ThreadedHttpConnection(socketMode);
            conn.start();
            node = new LinkedNode(conn);
            connections.insertAt(0, node);
        }catch( java.lang.OutOfMemoryError e ){
            if( node != null ){
                node.clear();
            }

            if( conn != null ){
                conn.shutdown(false);
            }

            return null;
        }

        // Just a verbose log
        if( conn != null ){
            Logger.SILENT.log("ThreadedHttpConnectionPool.add(): added");
        }

        return conn;
    }

    /**
     * Removes nodes through removeAt(-1) until it returns null, stopping each worker with
     * shutdown(false), which polls for a bounded time instead of joining.
     */
    public void releaseAll(){
        LinkedNode node;

        while( (node=connections.removeAt(-1)) != null ){
            ((ThreadedHttpConnection)node.getValue()).shutdown(false);
            node.clear();
        }

    }

    public ThreadedHttpConnection acquireConnection(){
        ThreadedHttpConnection conn = null;
        int count = 0;

        ThreadedHttpConnection c;
        for( Enumeration e=connections.elements(); e.hasMoreElements(); ){
            // count ends as the number of workers visited up to the first idle one, or the queue
            // size when none is idle.
            count++;
            c = (ThreadedHttpConnection)e.nextElement();

            if( c.getBusy() == 0 ){
                conn = c;
                break;
            }
        }

        // Example with cap 4: two busy workers give count 2, so a third is created; four busy
        // workers lead to a random pick among them.
        if( conn == null && count < maxConnections ){
            conn = createConnection();
        }else if( conn == null ){
            // The remainder can be negative, e.g. -7 % 4 = -3, so the sign is flipped to give an
            // index from 0 to maxConnections - 1.
            int index = new Random( System.currentTimeMillis() ).nextInt() % maxConnections;
            if( index < 0 ){
                index = -index;
            }

            Logger.SILENT.log("Random Number taken: " + index );
            int position = 0;

            // If the queue holds fewer than maxConnections workers, an index past the end leaves
            // conn null.
            for( Enumeration e = connections.elements(); e.hasMoreElements(); ){
                c = (ThreadedHttpConnection)e.nextElement();
                if( position == index ){
                    conn = c;
                    break;
                }
                position++;
            }
        }

        return conn;
    }
}
