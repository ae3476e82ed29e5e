/*
 * Holds one chat message with its id, type, text, sender details, date, media value, detail and
 * read flag. Only status and the read flag can change after construction; the constructor fixes
 * everything else.
 */
package unnamed;

import java.util.Date;

public class ChatMessage {
	private long messageId;
	private int type;
	private String text;
	private String sender;
	private String senderName;
	private String avatarUrl;
	private Date date;
	private int media;
	private String status;
	private String detail;
	private boolean read;

	/**
	 * The parameters come in a different order from the fields: senderName, avatarUrl and status
	 * come before sender.
	 */
	public ChatMessage(long messageId, int type, String text, String senderName, String avatarUrl, String status, String sender, Date date, int media, boolean read, String detail) {
		this.messageId=messageId;
		this.type=type;
		this.text=text;
		this.senderName=senderName;
		this.avatarUrl=avatarUrl;
		this.status=status;
		this.sender=sender;
		this.date=date;
		this.media=media;
		this.read=read;
		this.detail=detail;
	}

	public long getMessageId() {
		return messageId;
	}

	public String getText() {
		return text;
	}
	
	public int getType() {
		return type;
	}

	public String getSender() {
		return sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public Date getDate() {
		return date;
	}
	
	/**
	 * Media is a plain int, and this class never checks its value.
	 */
	public int getMedia() {
		return media;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status=status;
	}

	public String getDetail() {
		return detail;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read=read;
	}
}
