package unnamed;

import java.io.InputStream;

/**
 * Processes a dataset after it is downloaded.
 */
public class ContentLoader {

    /** Result set filled from this data set */
    private SearchResultSet results;

    /** Abort check passed to the response handler */
    private AbortCheck abortCheck;

    /** Character encoding of the data */
    private String encoding;

    /** Constructor; the basics */
    public ContentLoader(SearchResultSet results, AbortCheck fetchAbort, String encoding) {
        this.results = results;
        abortCheck = fetchAbort;
        // A null encoding falls back to ISO-8859-1.
        this.encoding = (encoding != null) ? encoding : "iso-8859-1";
    }

    /**
     * Load a dataset.
     *
     * @param content Dataset stream.
     */
    public void load(InputStream content) throws ParseException {

    	VtvResponseHandler handler = new VtvResponseHandler(results, abortCheck);
        // create result parser
        StreamParser parser = new StreamParser(handler);

        try {
            parser.setEncoding(encoding);
            // Any other failure makes load return normally, with whatever the handler had already
            // added to the result set.
            parser.parse(content);
        } catch (Exception e) {
             // only parse errors are passed on; others are ignored
             if (e instanceof ParseException) {
                 throw (ParseException) e;
             }
        }
    }
}
