/*
 * For each cycle, POSTs an XML GetUrl query carrying the owner's current gid to the resolver base
 * plus "/act", keeps the response as the result, clears the gid and wakes the owner. The task is
 * idle while the owner has no gid. The owner's timeout is started before the request and cancelled
 * in finish on both success and error.
 */
package unnamed;

class ActRequestTask extends AbstractNetTask {
    private final SourceResolver owner;

    protected ActRequestTask(SourceResolver owner) {
        super(SourceResolver.isKeepAliveOf(owner));
        this.owner = owner;
    }

    @Override
    protected boolean isIdle() {
        return SourceResolver.getGidOf(this.owner) == null;
    }

    @Override
    protected void processStep() {
        String gid = SourceResolver.getGidOf(this.owner);
        this.owner.startTimeout(this);
        // Failed is preset so that the early returns after a finished cycle leave the task marked
        // failed. Those returns skip finish, so they neither cancel the timeout nor wake the
        // owner.
        this.setFailed(true);
        try {
            HttpStream httpStream = this.getConnection();
            httpStream.open(new StringBuffer().append(SourceResolver.getResolverBaseOf(this.owner)).append("/act").toString());
            httpStream.setPostMethod(true);
            httpStream.setHeader("X-User-Agent", SourceResolver.getUserAgentOf(this.owner));
            if (this.isCycleDone()) {
                return;
            }
            httpStream.sendBody(new StringBuffer().append("<VtvActReq Version=\"1.000\" Type=\"Clip\" Vendor=\"\"><QueryType>GetUrl</QueryType><g>").append(escapeXml(gid)).append("</g></VtvActReq>").toString().getBytes());
            if (this.isCycleDone()) {
                return;
            }
            this.setResult(httpStream.readResponse(this.buffer, 1024));
            if (this.isCycleDone()) {
                return;
            }
            this.finish(false);
            // Clearing the gid makes isIdle true, so awaitWork blocks until the owner sets a new
            // one.
            this.owner.setGid(null);
            return;
        }
        catch (Exception exception) {
            if (this.isCycleDone()) {
                return;
            }
            // An error from any step (open, send or read) is reported through finish, unless the
            // cycle already ended.
            this.finish(true);
            return;
        }
    }

    /**
     * Replaces the five XML special characters with entities, so "a&b<c" becomes "a&amp;b&lt;c";
     * all other characters are copied as they are. A null input gives null.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private void finish(boolean failed) {
        this.setFailed(failed);
        this.owner.cancelTimeout(this);
        this.owner.wakeUp(this);
    }
}
