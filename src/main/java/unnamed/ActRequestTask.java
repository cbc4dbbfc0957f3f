package unnamed;

class ActRequestTask extends AbstractNetTask {
    private final SourceResolver owner;

    protected ActRequestTask(SourceResolver sourceResolver) {
        super(SourceResolver.isKeepAliveOf(sourceResolver));
        this.owner = sourceResolver;
    }

    @Override
    protected boolean hasPendingWork() {
        return SourceResolver.getGidOf(this.owner) == null;
    }

    @Override
    protected void processStep() {
        String string = SourceResolver.getGidOf(this.owner);
        this.owner.scheduleStart(this);
        this.setDone(true);
        try {
            HttpStream httpStream = this.getConnection();
            httpStream.open(new StringBuffer().append(SourceResolver.getResolverBaseOf(this.owner)).append("/act").toString());
            httpStream.setPostMethod(true);
            httpStream.setHeader("X-User-Agent", SourceResolver.getUserAgentOf(this.owner));
            if (this.isCycleDone()) {
                return;
            }
            httpStream.sendBody(new StringBuffer().append("<VtvActReq Version=\"1.000\" Type=\"Clip\" Vendor=\"\"><QueryType>GetUrl</QueryType><g>").append(escapeXml(string)).append("</g></VtvActReq>").toString().getBytes());
            if (this.isCycleDone()) {
                return;
            }
            this.setSource(httpStream.readResponse(this.buffer, 1024));
            if (this.isCycleDone()) {
                return;
            }
            this.finish(false);
            this.owner.setGid(null);
            return;
        }
        catch (Exception exception) {
            if (this.isCycleDone()) {
                return;
            }
            this.finish(true);
            return;
        }
    }

    private static String escapeXml(String string) {
        if (string == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(string.length());
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
            switch (c) {
                case '&': stringBuffer.append("&amp;"); break;
                case '<': stringBuffer.append("&lt;"); break;
                case '>': stringBuffer.append("&gt;"); break;
                case '"': stringBuffer.append("&quot;"); break;
                case '\'': stringBuffer.append("&apos;"); break;
                default: stringBuffer.append(c);
            }
        }
        return stringBuffer.toString();
    }

    private void finish(boolean bl) {
        this.setDone(bl);
        this.owner.cancelStart(this);
        this.owner.wakeUp((Object) this);
    }
}
