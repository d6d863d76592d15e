package PelveDex;

/**
 * Stack of names, each paired with an int count. push starts the count at 0, and increment and
 * setTopCount act on the top entry. setLimit stores a value that no method of this class reads.
 */
class StringStack
{
	private String[] names = new String[16];
	private int[] counts = new int[16];
	private int capacity = 16;
	private int depth = 0;
	private int limit = 0;

	public void push(String name)
	{
		// Both arrays double together when full, so the 17th push grows them from 16 to 32
		// entries.
		if (this.depth == this.capacity) {
			this.capacity *= 2;
			String[] grownNames = new String[this.capacity];
			System.arraycopy(this.names, 0, grownNames, 0, this.depth);
			this.names = grownNames;
			int[] grownCounts = new int[this.capacity];
			System.arraycopy(this.counts, 0, grownCounts, 0, this.depth);
			this.counts = grownCounts;
		}
		this.names[this.depth] = name;
		this.counts[this.depth] = 0;
		this.depth += 1;
	}

	public void pop() {
		// Only the depth drops; the array slot keeps its old name until a later push overwrites
		// it.
		this.depth -= 1;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String peek() {
		return this.names[(this.depth - 1)];
	}

	public void setTopCount(int count) {
		this.counts[(this.depth - 1)] = count;
	}

	public void increment() {
		this.counts[(this.depth - 1)]++;
	}

	public int getDepth() {
		return this.depth;
	}
}
