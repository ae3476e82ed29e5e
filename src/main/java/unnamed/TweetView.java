/*
 * A focusable list entry for one chat message, built by message type: type 5 gets a text block and
 * a metadata row of icons and a relative time, and type 6 gets an avatar cell. Entries form a
 * doubly linked chain through previous and next, which setPrevious and setNext keep pointing both
 * ways. Painting reports this entry's bounds to the ListNavigator given by setHitHandler, so that
 * handler must be set before the first paint. Taps always land on the entry itself, and a second
 * tap within 700 ms dispatches a select item to the host.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class TweetView extends Container
{
  private ListNavigator hitHandler;
  private TweetTextBlock textBlock;
  private Component metaRow;
  private ChatMessage tweetData;
  /**
   * Filled on the first getContentSize call and then reused; nothing in this class clears it.
   */
  private Dimension cachedContent;
  public TweetView previous;
  public TweetView next;

  /**
   * Zero means no tap has been recorded yet.
   */
  private long lastTapTime;

  public TweetView(ChatMessage tweetData)
  {
	AvatarCell avatar;

    cachedContent = null;
    lastTapTime = 0;

    this.tweetData = tweetData;

    setStyle(new Style(2));
    // For example, a width of 240 gives 240 / 40 - 1 = 5; a width of 480 gives 11, which is capped
    // at 10.
    int spacing = Math.min(10, App.getInstance().getWidth() / 40 - 1);
    getBox().setInsets(spacing, spacing, 0, 0);
    getInner().setInsets(spacing, spacing, 0, 0);

    if (tweetData.getType() == 5) {
      textBlock = new TweetTextBlock(tweetData);
      textBlock.setFocusable(false);
      // The text block's inset is twice the spacing plus 3, for example 13 when the spacing is 5.
      textBlock.getPadding().setInset(3, 2 * spacing + 3);
      metaRow = buildMetaRow(tweetData);
      addChild(textBlock);
      addChild(metaRow);
    } else if (tweetData.getType() == 6) {
      avatar = new AvatarCell(tweetData.getSender());
      avatar.setFocusable(false);
      avatar.getBox().setPaint(Paint.getDefault());
      avatar.setOpaque(false);
      avatar.setMaxWidth(80);
      addChild(avatar);
    }

    setFocusable(true);
  }

  public String getTypeName()
  {
    return "Tweet";
  }

  public ChatMessage getData()
  {
    return tweetData;
  }

  public void setPrevious(TweetView previous)
  {
    // The old neighbour's forward link is cleared first so it no longer points at this entry.
    if (this.previous != null) {
      this.previous.next = null;
    }

    this.previous = previous;
    if (previous != null) {
      previous.next = this;
    }
  }

  public void setNext(TweetView next)
  {
    if (this.next != null) {
      this.next.previous = null;
    }
    this.next = next;
    if (next != null) {
      next.previous = this;
    }
  }

  public Dimension getContentSize()
  {
    if (cachedContent == null) {
      cachedContent = super.getContentSize();
    }
    return cachedContent;
  }

  public void paint(Graphics2 canvas)
  {
    // The white background is drawn when highlighted and always on touchscreens.
    if (isHighlighted() || Feature.isEnabled("touchscreen")) {
      canvas.setColor(0xffffff);
      canvas.fillRect(getLeft(), getTop(), getWidth(), getHeight());
    }
    // Called on every paint, so hitHandler must already be set.
    hitHandler.trackBounds(this, getScrollX(), getScrollY());
    if (textBlock != null) textBlock.setSelected(isHighlighted());
    super.paint(canvas);
    canvas.setColor(0xff000000);
    // dashed separator along the bottom edge
    int step = 10;
    // Draws 5-pixel dashes every 10 pixels along the bottom row.
    for (int x = getLeft(); x < getLeft() + getWidth() ; x += step) {
      canvas.drawLine(x, getTop() + getHeight() - 1,
		      x + step / 2, getTop() + getHeight() - 1);
    } 
  }

  private Component buildMetaRow(ChatMessage tweetData)
  {
	Cell status;
   	Cell time;
     	Container row = new Container(new LayoutManager(3));

    // The status cell is added only when the status text is non-empty.
    if (tweetData.getStatus().length() > 0) {
      status = new Cell(Resources.getImage("retweeted16"));
      status.setText(tweetData.getStatus());
      status.getBox().setFont(Resources.getFont(Feature.getString("main_font_bold")));
      status.getBox().setColor(AppContext.getInstance().getStyle("TweetUsername").getColor());
      row.addChild(status);
    }

    if (tweetData.isRead()) {
      row.addChild(new Cell(Resources.getImage("star16")));
    }

    if (!tweetData.getDetail().equals("")) {
      row.addChild(new Cell(Resources.getImage("irt16")));
    }

    // Media codes 1 to 3 pick an icon; any other nonzero code adds a cell with no image.
    if (tweetData.getMedia() != 0) {
		Cell embedded = new Cell("");
      switch (tweetData.getMedia()) {
      case 1:
	     embedded.setImage(Resources.getImage("photo16")); break;
      case 2:
		embedded.setImage(Resources.getImage("video16")); break;
      case 3:
		embedded.setImage(Resources.getImage("sound16")); break;
      }
      row.addChild(embedded);
    }

    time = new Cell(formatTime(tweetData.getDate()));
    time.getBox().setFont(Resources.getFont(Feature.getString("main_font")));

    row.addChild(time);
    row.setBackground(App.getInstance().getBackground());
    return row;
  }

  public static String formatTime(Date date)
  {
	String time;
    Date now = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    // The age is in whole seconds: over 86400 gives a full date, for example 7300 gives "2 hr ago"
    // and 125 gives "2 min ago", while 60 or less, including a future date, gives "few seconds
    // ago".
    long diff = (now.getTime() - date.getTime()) / 1000;
    if (diff > 24 * 60 * 60) {
      int year = cal.get(Calendar.YEAR);
      int month = cal.get(Calendar.MONTH) + 1;
      int day = cal.get(Calendar.DAY_OF_MONTH);
      int hour = cal.get(Calendar.HOUR_OF_DAY);
      int minute = cal.get(Calendar.MINUTE);
      
      // Each field below 10 gets a leading zero, giving a form such as 2024-03-07 09:05.
      time = (year < 10 ? "0" : "") + year + "-" + (month < 10 ? "0" : "") +
		month + "-" + (day < 10 ? "0" : "") + day + " " +
		(hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    } else if (diff > 60 * 60) {
      time = diff / (60 * 60) + " hr ago";
    } else if (diff > 60) {
      time = diff / 60 + " min ago";
    } else {
      time = "few seconds ago";
    }
    return time;
  }

  public void setHitHandler(ListNavigator hitHandler)
  {
    this.hitHandler = hitHandler;
  }

  /** A tap anywhere on the message goes to it: its parts are not focusable. */
  public Component getComponentAt(int px, int py)
  {
    return this;
  }

  public void onMouseUp(int x, int y)
  {
	MenuItem e;

    // After a double tap lastTapTime keeps the first tap's time, so further taps within 700 ms of
    // it each dispatch again.
    super.onMouseUp(x, y);

    // a second tap within 700 ms acts as a select
    if (lastTapTime == 0) {
      lastTapTime = System.currentTimeMillis();
    } else {
      if (System.currentTimeMillis() - lastTapTime < 700) {
	// An item with empty text and id 1 is dispatched to the host as the select action.
	e = new MenuItem("", 1);
	getHost().dispatch(e, new ActionEvent(e));
      } else {
	lastTapTime = System.currentTimeMillis();
      }
    }
  }

  public void refreshMeta()
  {
	  Component meta = buildMetaRow(tweetData);
      // The new row takes the old row's place among the children, and the field is updated so the
      // next refresh replaces this row.
      replaceChild(metaRow, meta, null);
      metaRow = meta;
  }
}
