package unnamed;

public interface ItemIterator {
	public boolean isReady();
	public Object getValue();
}
