/*
 * Holds feed settings around an ElementNode named feed, created along with the object.
 */
package PelveDex;

public class FeedConfig extends ConfigBase{

	private int startOffset=0;
	private int rowCount=0;
	
	private int columnCount=0;
	private int maxDepth=0;
	private ElementNode feed=null;
	
	public boolean enabled=false;
	
	public FeedConfig(){
		feed=new ElementNode();
		feed.setName("feed");
	}
	
	public ElementNode getFeed(){
		return feed;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy gets the result of feed.clone() instead of the source's node reference.
		FeedConfig copy = (FeedConfig) super.clone();
		copy.feed = feed.clone();
		return copy;
	}
}
