/*
 * Collects request parameters in a Hashtable and carries one attachment object alongside them,
 * kept outside the table.
 */
package unnamed;

import java.util.Hashtable;

public class RequestParams extends Hashtable 
{
	public Object attachment;
	
	public void setParam(String key, Object value)
	{
		put(key, value);
	}
	
	public void setIntParam(String key, int value)
	{
		put(key, new Integer(value));
	}
	
	public void setAttachment(Object attachment)
	{
		this.attachment = attachment;
	}

	public void setKeepAttachment(boolean b) 
	{
		if(b)
		{
			setParam("keep_attachment", "true");
		}
		else
		{
			remove("keep_attachment");
		}
	}
	
	public boolean isKeepAttachment()
	{
		// Presence alone decides the flag: setKeepAttachment(false) removes the key rather than
		// storing "false".
		return containsKey("keep_attachment");
	}

}
