package unnamed;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Builds search results from a parsed response: each CF or CI element becomes one PlatformGroup
 * handed to the result set on close, and each XAI element inside it becomes one item of that group.
 */
class VtvResponseHandler implements MarkupHandler{
	private SearchResultSet resultSet;
	private static Node knownTags;
	private long elapsedTime;
	private boolean scrollEnabled;
	private PlatformGroup group;
	private AbortCheck abortCheck;
	private int resultCount;
	
	public VtvResponseHandler(SearchResultSet resultSet, AbortCheck abortCheck){
		this.resultSet = resultSet;
		this.scrollEnabled=false;
		this.group=null;
		this.elapsedTime=0;
		this.abortCheck=abortCheck;
		this.resultCount=0;
		
	}
	/**
	 * Maps tag names to the case numbers used by the switch statements below; changing a number
	 * here means changing the matching case.
	 */
	private static final Object tagTable[][] = {
		{"VtvRsps",new Integer(1)},
		{"CF",new Integer(2) },
		{"CI",new Integer(3) },
		{"XAI",new Integer(4)},
		{"od",new Integer(5)}
	};
	
	private static Hashtable tagIds;
	static{
		// The node returned by getKnownTags is built once for all instances and is never changed by
		// the handler.
		knownTags = new Node();
		knownTags.put("CF", new Integer(1));
		knownTags.put("CI", new Integer(1));
		knownTags.put("XAI", new Integer(1));
		knownTags.put("od", new Integer(1));
		
		tagIds=new Hashtable();
		for(int i=0;i<tagTable.length;i++)
			tagIds.put(tagTable[i][0],tagTable[i][1]);
	}
	
	public void handleOpen(String tag,Stack stack){
		long mark=Defaults.now();
		int id=-1;
		// An unknown tag gives a null lookup whose unboxing throws; the catch leaves id at -1 so
		// the tag falls through every case and is ignored.
		try{ id=((Integer)tagIds.get(tag)).intValue(); }catch(Exception e){}
		switch(id){
			case 1:
				Logger.SILENT.log("Start Tag");
				stack.addElement(resultSet.getMeta());
				break;
			case 2:
				group=new PlatformGroup();
				group.setFolded(true);
				// The group root is pushed so that the matching close can pop it and keep the
				// stack balanced.
				stack.addElement(group.getRoot());
				break;
			case 3:
				group=new PlatformGroup();
				group.setFolded(false);
				stack.addElement(group.getRoot());
				break;
			case 4:
				// On open, push a fresh node;
				// on close, it is added to the current group
				stack.addElement(new Node());
				break;
		}
		elapsedTime+=Defaults.now()-mark;
	}
	public void handleClose(String tag,Stack stack) throws ParseException{
		long mark=Defaults.now();
		int id=-1;
		try{ id=((Integer)tagIds.get(tag)).intValue(); }catch(Exception e){}
		switch(id){
			case 1:
				// Pops the result set's meta node pushed on open; the abort and scroll checks run only after the
				// whole response is read.
				stack.pop();
				if(abortCheck!=null && abortCheck.reportAndShouldAbort())
					throw new ParseException("Parsing Aborted");
				else if(!scrollEnabled){
					Logger.SILENT.log("setting no scroll");
					resultSet.clearQuery();
				}
				break;
			case 2:
			case 3:
				stack.pop();
				group.setOwner(resultSet);
				resultSet.addResult(group);
				Defaults.readLog.log("ResultRead");
				
				// The first three results check reportAndShouldAbort; later ones check shouldAbort.
				if(resultCount<3 && abortCheck!=null){
					resultCount++;
					if(abortCheck.reportAndShouldAbort())
						throw new ParseException("Parsing Aborted");
				}else if(abortCheck!=null && abortCheck.shouldAbort())
					throw new ParseException("Parsing Aborted");
				
				break;
			case 4:
				Node xai=(Node)stack.pop();
				// Assumes an enclosing CF or CI element has already set group; an XAI outside one
				// would hit a null group.
				group.addItem(xai);
				break;
		}
		elapsedTime+=Defaults.now()-mark;
	}
	public void setAttribute(String tag,String text){
		long mark=Defaults.now();
		int id=-1;
		try{ id=((Integer)tagIds.get(tag)).intValue(); }catch(Exception e){}
		switch(id){
			case 5:
				Logger.SILENT.log("setting scroll");
				scrollEnabled=true;
				// The scroll flag must be set here so the close of VtvRsps keeps this query
				// instead of clearing it.
				resultSet.setQuery(text);
				break;
		}
		elapsedTime+=Defaults.now()-mark;
	}
	
	public Node getKnownTags(){
		return knownTags;
	}
	public String getRootTag(){ 
		return "VtvRsps";
	}
}
