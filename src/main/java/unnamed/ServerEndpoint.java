package unnamed;

/**
 * A menu entry: its name, group and id, whether it is ticked, its submenu and where it was last drawn.
 */
public class ServerEndpoint{
	private String name;
	private int group;
	private int id;
	private boolean checked;
	private Menu submenu;
	private Rect hitRect;
	
	public ServerEndpoint(String name,int group,int id){
		this.name=name;
		this.group=group;
		this.id=id;
		// The hit area starts unset, so contains must not be called before setHitRect.
		this.submenu=null;
		this.checked=false;
	}
	public int getGroup(){ return group;}
	public String getName(){ return name;}
	public int getId(){ return id;}
	public Menu getSubmenu(){ return submenu;}
	public void setSubmenu(Menu submenu){ this.submenu=submenu;}
	public boolean isChecked(){ return checked;}
	public void setChecked(boolean checked){ this.checked=checked;}
	public void setHitRect(Rect hitRect){ this.hitRect=hitRect;}
	/**
	 * Whether the point is inside is decided by the hit area set through setHitRect.
	 */
	public boolean contains(int x,int y){ return hitRect.contains(x,y);}
}
