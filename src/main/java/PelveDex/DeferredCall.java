/*
 * Holds one pending file-driver call (close, open, write or read) with its arguments, so that
 * execute can run it later. Each prepare method stores its arguments and sets an action code from
 * 1 to 4, and isDone reports when that code is back to 0. After dispatching, execute signals the
 * monitor object given at construction, even when no action was pending.
 */
package PelveDex;

class DeferredCall
{

	DeferredCall(FileDriver dc, Object obj)
	{
		m_dc = null;
		m_obj = null;
		m_nAction = 0;
		m_nIn = 0;
		m_strName1 = "";
		m_strName2 = "";
		m_bBool = false;
		m_in64 = 0L;
		m_in64b = 0L;
		m_rgb = ArrayUtils.EMPTY;
		m_strName3 = "";
		m_dc = dc;
		m_obj = obj;
	}

	void execute()
	{
		int nAction = m_nAction;
		// The code is cleared before dispatching, so isDone turns true as soon as the call starts.
		// If the call throws, the signal below is skipped.
		m_nAction = 0;
		switch(nAction)
		{
			case 1: // '\001'
				m_dc.close(m_nIn);
				break;

			case 3: // '\003'
				m_dc.write(m_nIn, m_in64b, m_rgb);
				break;

			case 4: // '\004'
				m_dc.read(m_nIn);
				break;

			case 2: // '\002'
				m_dc.open(m_strName1, m_strName2, m_bBool, m_in64, m_strName3);
				break;
		}
		Monitors.signal(m_obj);
	}

	boolean isDone()
	{
		return m_nAction == 0;
	}

	void prepareClose(int h)
	{
		m_nIn = h;
		m_nAction = 1;
	}

	void prepareOpen(String strName1, String strName2, boolean bBool, long in64, String strName3)
	{
		m_strName1 = strName1;
		m_strName2 = strName2;
		m_bBool = bBool;
		m_in64 = in64;
		m_strName3 = strName3;
		m_nAction = 2;
	}

	void prepareWrite(int h, long in64b, byte rgb[])
	{
		m_nIn = h;
		m_in64b = in64b;
		m_rgb = rgb;
		m_nAction = 3;
	}

	void prepareRead(int h)
	{
		m_nIn = h;
		m_nAction = 4;
	}

	private FileDriver m_dc;
	private Object m_obj;
	private int m_nAction;
	private int m_nIn;
	private String m_strName1;
	private String m_strName2;
	private boolean m_bBool;
	private long m_in64;
	private long m_in64b;
	private byte m_rgb[];
	private String m_strName3;
}
