/*
 * Runs on its own thread and passes itself to the owner's onNotify, which reads the request back.
 */
package unnamed;

class ParseThread extends Thread{
	VideoTask request;
	private final RtspSession owner;
	
	public ParseThread(RtspSession owner,VideoTask request){
		this.owner=owner;
		this.request=request;
	}
	public VideoTask getRequest(){ return request;}
	public void run(){
		owner.onNotify(this);
	}
}
