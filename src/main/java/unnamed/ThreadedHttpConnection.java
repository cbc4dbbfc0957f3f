/*
 * Runs HTTP POST requests on its own worker thread, one at a time. submit() queues a
 * ConnectionContext node and notifies; run() sleeps in waitForWork, drains any cancel, stops on
 * the stop marker, and otherwise pops the request and runs transact (a javax.microedition
 * HttpConnection per request) or socketTransact (an HttpClient kept open between requests). Each
 * request is paired with a MediaSession taken from context.sessionQueue, which parseResponse fills
 * or failRequest marks failed; either way its observer goes to context.resultQueue and the
 * transport is woken. Callers and the worker share busy and the three stacks, with the object
 * monitor guarding the wait and notify.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// HttpConnection Class
public class ThreadedHttpConnection implements Schedule, Runnable, MessageListener{
    private boolean socketMode = false;
    private Thread thread = null;
    /**
     * 1 from submit until the worker next waits on an empty requestQueue; the pool treats 0 as
     * idle.
     */
    private int busy;

    /**
     * Marker node pushed onto stopQueue to ask the worker thread to stop.
     */
    private LinkedNode stopMarker;

    /**
     * A node here means stop was requested; run() pops it and then tears everything down.
     */
    private DisplayStack stopQueue;
    /**
     * Pushed by cancelRequest; transact and socketTransact pop cancelQueue between steps and abort
     * at the first non-null pop.
     */
    private LinkedNode cancelMarker;
    private DisplayStack cancelQueue;
    private DisplayStack requestQueue; 

    private HttpConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    public static int openCount = 0;
    public static int totalCount = 0;

    /**
     * Used only in socket mode; once opened it is reused for later requests and is dropped only by
     * closeStreams.
     */
    private HttpClient socketClient = null;

    /**
     * The thread is created but not started, so start() must be called before submitted work runs.
     * On OutOfMemoryError, whatever was already allocated is released and the error is rethrown.
     */
    public ThreadedHttpConnection(boolean socketMode){
        this.socketMode = socketMode;
        thread = null;
        busy = 0;
        stopMarker = null;
        stopQueue = null;
        cancelMarker = null;
        cancelQueue = null;
        requestQueue = null;
        connection = null;
        inputStream = null;
        outputStream = null;

        try{
            thread = new Thread(this);

            stopMarker = new LinkedNode(null);

            stopQueue = new DisplayStack();
            cancelMarker = new LinkedNode(null);

            cancelQueue = new DisplayStack();

            requestQueue = new DisplayStack();

        }catch( java.lang.OutOfMemoryError e ){
            if( requestQueue != null ){
                requestQueue.release();
            }

            if( cancelQueue != null ){
                cancelQueue.release();
            }

            if( cancelMarker != null ){
                cancelMarker.clear();
            }

            if( stopQueue != null ){
                stopQueue.release();
            }

            if( stopMarker != null ){
                stopMarker.clear();
            }


            throw e;
        }
    }


    public void start(){
        thread.start();
    }

    // Signals the worker thread to stop; either joins it or polls briefly and then closes the streams
    public void shutdown(boolean wait){
        try{
            if( thread.isAlive() ){
                // run() nulls thread as it ends, so the wait below keeps its own reference.
                Thread worker = thread;
                // The marker in stopQueue makes run() close everything and return.
                stopQueue.push(stopMarker);

                wakeUp(this);

                // Joins until the worker is dead, retrying after each interrupt.
                if( wait ){
                    while( worker.isAlive() ){
                        try{
                            worker.join();
                        }catch( InterruptedException e ){
                        }
                    }
                }else{
                    int i;
                    // Waits at most 100 × 50 ms = 5 s for run() to null thread, then closes the
                    // streams from the calling thread whether or not the worker has stopped.
                    for( i=0; i<100 && thread != null && thread.isAlive(); i++){
                        try{
                            Thread.sleep(50);
                        }catch( InterruptedException e ){
                        }
                    }

                    closeStreams(); 
                    
                    thread = null;
                }
            }
        }catch( java.lang.OutOfMemoryError e ){
        }
    }

    /**
     * A cancel pushed while the worker is idle still wakes it; run() pops the cancel, finds
     * requestQueue empty and goes back to waiting.
     */
    public void cancelRequest(){
        if( cancelQueue != null ){
            cancelQueue.push(cancelMarker);
        }

        wakeUp(this);
    }


    public synchronized int getBusy(){
        return busy;
    }

    /**
     * In socket mode an idle worker clears context.active, so the listener's
     * onRequestStarted() fires for this request.
     */
    public synchronized void submit(ConnectionContext context){
        Logger.SILENT.log("putting Request to threaded http connection");
        // A context that arrives while the worker is idle has active cleared, so socketTransact
        // fires onRequestStarted for it.
        if(getBusy() == 0) {
            if(socketMode) {
                context.active = false;
            }
        }
        // Queuing and setting busy happen under the monitor that waitForWork holds, so the worker
        // cannot clear busy between these two steps.
        requestQueue.replaceTop(context.node);
        busy = 1;

        wakeUp(this);
    }

    //Listener method
    public synchronized void wakeUp(Object who){
        // notify wakes the worker thread waiting in waitForWork.
        notify();
    }

    // Private methods
    private synchronized void waitForWork(DisplayStack queue){                
        // Returns once a stop, a cancel or an item in the given queue exists. busy is cleared only
        // while waiting on requestQueue, so waiting on a sessionQueue inside transact keeps the
        // worker busy.
        while( stopQueue.isEmpty() && cancelQueue.isEmpty() && queue.isEmpty() ){
            try{
                if( queue == requestQueue ){
                    busy = 0;
                }
                wait();
            }catch( InterruptedException e ){
            }
        }
    }

    public void run(){
        ConnectionContext context;

        while( true ){
            waitForWork(requestQueue);


            // Always drain a pending cancel
            cancelQueue.pop();

            // Stop is checked before requests, so a request still queued at that point is never
            // run or reported.
            if( stopQueue.pop() != null ){
                // Shutdown was requested
                closeStreams();

                cancelQueue.release();
                cancelQueue = null;

                cancelMarker.clear();
                stopQueue.release();
                stopQueue = null;

                stopMarker.clear();
                stopMarker = null;

                // Nulling thread lets shutdown's polling loop see that the worker has finished.
                thread = null;
                requestQueue = null;
                return;
            }

            // A wake-up caused only by a cancel leaves requestQueue empty.
            if( requestQueue.isEmpty() ){
                continue;
            }

            context = (ConnectionContext)requestQueue.pop().getValue();

            if( socketMode ){
                socketTransact(context);
            }else{
                transact(context);
            }
        }
    }

    public void closeStreams(){
        if( inputStream != null ){
             try{
                 inputStream.close();
             }catch(IOException e){
             }

             inputStream = null;
        }

        if( outputStream != null ){
            try{
                outputStream.close();
            }catch(IOException e){
            }

            outputStream = null;
        }

        if( connection != null ){
            try{
                connection.close();
            }catch(IOException e){
            }
            connection = null;
        }

        if( socketClient != null ){
            socketClient.close();
            socketClient = null;
        }
    }

    private String extractCharset(String contentType){

        if(contentType != null) {

            // Case-insensitive search, e.g. "text/xml; charset=UTF-8" gives "UTF-8"; returns null
            // when no "charset" is found or it is not directly followed by '='.
            int charsetIndex = contentType.toLowerCase().indexOf("Charset".toLowerCase());
            if (charsetIndex >= 0){
                String value = contentType.substring(charsetIndex+ "Charset".length());
                if(value.charAt(0) == '=') {
                    return value.substring(1);
                }

            }

        }
        return null;
    }



    /**
     * Every cancel check returns without offering anything to resultQueue; the finally block still
     * closes the streams.
     */
    private void transact(ConnectionContext context) {
        Defaults.transactLog.log("transact(): begin");
        Defaults.networkLog.log("Network begin");
        long startTime = Defaults.now();
        connection = null;
        outputStream = null;
        inputStream = null;
        MediaSession ms = null;

        try{
            // Create connection
            connection = (HttpConnection)Connector.open("http://" + context.url);
            Defaults.networkLog.log("Connection Opened");
            // pop both tests for a cancel and consumes it, so one cancel stops one request.
            if( cancelQueue.pop() != null ){ // was cancelled
                return ;
            }

            connection.setRequestMethod("POST");

            if( cancelQueue.pop() != null ){ // was cancelled
                return;
            }

            Enumeration keys = context.headers.keys();
            while( keys.hasMoreElements() ){
                String key = (String)keys.nextElement();
                String value = (String)context.headers.get( key );

                connection.setRequestProperty( key, value );

                if( cancelQueue.pop() != null ){ // was cancelled
                    return;
                }
            }

            // Send the body by opening output streams
            outputStream = connection.openOutputStream();
            if( cancelQueue.pop() != null ){ // was cancelled
                return;
            }


            outputStream.write( context.data );
            if( cancelQueue.pop() != null ){ // was cancelled
                return;
            }

            outputStream.close();
            outputStream = null;
            if( cancelQueue.pop() != null ){ // was cancelled
                return;
            }

            Defaults.networkLog.log("RequestSent");

            int responseCode = connection.getResponseCode();
            Defaults.networkLog.log("ResponseCode");

            // For a non-200 response the session is awaited by polling every 50 ms rather than by
            // waitForWork, so neither cancel nor stop is noticed in this loop.
            if( responseCode != HttpConnection.HTTP_OK ){
                while( true ){
                    LinkedNode queued = context.sessionQueue.pop();
                    ms = queued != null ? (MediaSession)queued.getValue() : null;
                    if( ms != null ){
                        break;
                    }
                    Thread.sleep(50);

                }

                //Get the next request and send it to the result queue
                failRequest(ms, context);
                return;
            }

            // response is 200, just read it and get the content-type
            inputStream = connection.openInputStream();
            Defaults.networkLog.log("InputStream Opened");
            if( cancelQueue.pop() != null ){ // was cancelled
                return;
            }


            // waitForWork also returns on a cancel or a stop; a cancel returns here, and otherwise
            // the loop repeats until a session is queued.
            do{
                // wait for the queue to be not empty
                waitForWork(context.sessionQueue);
                if( cancelQueue.pop() != null ){ // was cancelled
                    return;
                }
            }while( context.sessionQueue.isEmpty() );

            Defaults.networkLog.log("RespObjDeQueued");
            // Get the mediasession corresponding to this request
            LinkedNode node = context.sessionQueue.pop();
            ms = (MediaSession)node.getValue();

            // Create a response parser for this mediasession and parse all results 
            // into this mediasession
            parseResponse(context, ms, extractCharset(connection.getHeaderField("Content-Type")));
            ms = null;

        }catch( OutOfMemoryError e ){
            Logger.SILENT.log("ThreadedHttpConnection.transact() out of memory");
            // The failure happened before a session was paired, so one is awaited; if the wake-up
            // left sessionQueue empty, nothing is reported.
            if( ms == null ){
                waitForWork(context.sessionQueue);

                if( context.sessionQueue.isEmpty() ){
                    return;
                }

                ms = (MediaSession)context.sessionQueue.pop().getValue();
            }

            // Return the media session object to result queue with active = false
            ms.active = false;
            ms.state = 0;

            context.resultQueue.offer(ms.observer);

            ms = null;
            if (context.transport != null){
                context.transport.wakeUp(this);
            }
        }catch( Exception e ){
            Logger.SILENT.log("ThreadedHttpConnection.transact() exception: " + e);
            Logger.SILENT.logError(e);

            if( ms == null ){
                waitForWork(context.sessionQueue);
                if( context.sessionQueue.isEmpty() ){
                    return;
                }

                ms = (MediaSession)context.sessionQueue.pop().getValue();
            }


            // Return the media session object to result queue with active = false
            ms.active = false;
            ms.state = 0;
            context.resultQueue.offer(ms.observer);            

            ms = null;
            if (context.transport != null){
                context.transport.wakeUp(this);
            }

        }finally{
            // Close streams
            closeStreams();

        }

        // Any return inside try or catch skips this timing log; it runs only when the try block
        // ends normally or a catch block ends without returning.
        long delta = Defaults.now() - startTime;
        Defaults.transactLog.log("transact(): end, delta = " + delta);
        Defaults.transactLog.flush();
        Defaults.networkLog.log("Network End");

    }

    /**
     * Pops a session before anything else, so sessionQueue must already hold one when this runs. A
     * cancel throws CodecException, whose handler closes every stream, including socketClient, and
     * returns without reporting the session.
     */
    private void socketTransact(ConnectionContext context){
        MediaSession ms = null;

        int responseCode;

        LinkedNode node = context.sessionQueue.pop();
        
        ms = (MediaSession)node.getValue();
        ms.setSchedule(this);

        try{
            boolean open = false;
            
            if(socketClient == null) {

                open = true;
                
                // With a fresh client, onRequestStarted fires before opening when a listener
                // exists and context.active is false.
                if( context.listener != null && !context.active) {
                    context.listener.onRequestStarted();
                }

                socketClient = new HttpClient();
                
                socketClient.setMethod("POST");
                
                if( cancelQueue.pop() != null ){ // was cancelled
                    throw new CodecException(null);
                }

                socketClient.open(context.url);
                
            }
            Enumeration keys = context.headers.keys();
            while( keys.hasMoreElements() ){
                    String key = (String)keys.nextElement();
                    String value = (String)context.headers.get( key );
                    socketClient.setHeader(key, value);
            }

            // When the client was reused, onRequestStarted() fires after the headers are set instead of
            // before opening.
            if( context.listener != null && !context.active && !open ) {
                context.listener.onRequestStarted();
            }

            socketClient.setBody(context.data);
            if( cancelQueue.pop() != null ){ // was cancelled
                throw new CodecException(null);
            }
            socketClient.execute();
            responseCode = socketClient.getResponseCode();

            // On 200 the response is rewound and parsed; if parsing stops with a ParseException,
            // skipResponse is called on the rest of the body.
            if( responseCode == HttpConnection.HTTP_OK ){
                socketClient.rewindResponse();
                inputStream = socketClient.getInputStream();
                boolean success = parseResponse(context, ms, extractCharset(socketClient.getResponseHeader("Content-Type")));
                if(!success) {
                    socketClient.skipResponse();
                }
                ms = null;
            }else{
                socketClient.skipResponse();
                failRequest(ms, context);
            }

        }catch( CodecException e ){
            Logger.SILENT.log("ThreadedHttpConnection.socket_transact() Return thrown");
            closeStreams();
            return;
        }catch( OutOfMemoryError e1 ){
            Logger.SILENT.log("ThreadedHttpConnection.socket_transact() out of memory");
            // The session's buffer is dropped before it is reported as failed.
            ms.buffer = null;
            failRequest(ms, context);            
        }catch( Throwable e1 ){
            Logger.SILENT.log("ThreadedHttpConnection.socket_transact() exception: " + e1);            
            failRequest(ms, context);
        }

    }

    /**
     * Parses inputStream into the session's result set with loading set around the parse. A
     * ParseException makes the result false and skips the monitor's deliver call; any other
     * exception propagates to the caller. In both the success and ParseException cases, the
     * session is reset with active true and finished false, its observer is offered and the
     * transport is woken.
     */
    private boolean parseResponse(ConnectionContext context, MediaSession ms, String charset ) {
        boolean success = true;

        SearchResultSet results = ms.getResults();
        ContentLoader parser = new ContentLoader(results, ms, charset);
        results.setLoading(true);
        try{
            parser.load(inputStream);
            results.consumeNewResults();
        }catch( ParseException ex ){
            success = false;
            Logger.SILENT.log("Parsing aborted");
        }
        results.setLoading(false);
        if(success && ms.getMonitor() != null) {
            ms.getMonitor().deliver(ms.requestId, results);
        }

        ms.active = true;
        ms.finished = false;
        ms.name = "";
        ms.state = 0;
        context.resultQueue.offer(ms.observer);

        // Notify the transport
        if (context.transport != null){
            context.transport.wakeUp(this);
        }
        return success;
    }

    /**
     * Unlike parseResponse, this sets active false and finished true and clears the result set's
     * query before offering the observer.
     */
    private void failRequest(MediaSession ms, ConnectionContext context) {
        // Mark the session finished and inactive
        ms.active = false;
        ms.finished = true;
        ms.name = "";
        ms.state = 0;
        ms.getResults().clearQuery();

        // Send this media session to the result queue
        context.resultQueue.offer(ms.observer);
        ms = null;

        // Notify the transport
        if (context.transport != null){
            context.transport.wakeUp(this);
        }
    }

    /**
     * Only checks for a queued request; a request already popped and running still counts as idle
     * here, while getBusy still reports 1.
     */
    public synchronized boolean isIdle() {
        if( requestQueue.isEmpty() ) {
            return true;
        }else {
        	return false;
        }
    }

}
