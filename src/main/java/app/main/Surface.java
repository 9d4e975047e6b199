/*
 * Is the view the host shows. onDraw stretches the frame buffer over the whole view. onTouchEvent
 * queues each touch as a Region scaled into frame-buffer coordinates, and getRegions hands that
 * queue to the current page and empties it. The view also owns three footer clips and two buttons,
 * keyed 11 and 12, built at fixed frame positions. The host draws them into the frame buffer
 * through drawControls, and the getters expose them.
 */
package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.engine.ClipInfo;
import app.engine.RegionProvider;
import app.engine.Renderer;

/**
 * The game view: shows the frame buffer scaled to the screen, turns touches into regions in frame
 * coordinates, and holds the on-screen clips and buttons that the sound player reads.
 */
public class Surface extends View implements RegionProvider {
    private final Bitmap frameBuffer;
    private final Rect screenRect = new Rect();
    private final List<Region> regions = new ArrayList<>();
    private final List<ClipInfo> clips = new ArrayList<>();
    private final SparseArray<ClipInfo> buttons = new SparseArray<>();
    private final Paint labelPaint = new Paint();

    public Surface(Context context, Bitmap frameBuffer) {
        super(context);
        this.frameBuffer = frameBuffer;
        // The footer sits 140 px above the bottom: on the 1920-high buffer, y is 1780, and
        // 120-high clips end at 1900. The three 330-wide clips at x 20, 375 and 730 leave 25 px
        // gaps and end at 1060, which leaves a 20 px right margin.
        int footY = frameBuffer.getHeight() - 140;
        clips.add(new ClipInfo(0, 0, "Recorder", 20, footY, 330, 120, false));
        clips.add(new ClipInfo(1, 0, "Recordings", 375, footY, 330, 120, false));
        clips.add(new ClipInfo(2, 0, "Player", 730, footY, 330, 120, false));
        // Both buttons sit at y 0 and are keyed by id. getButton(11) or getButton(12) finds them,
        // and any other id returns null.
        buttons.put(11, new ClipInfo(11, 0, "Delete", 20, 0, 330, 60, false));
        buttons.put(12, new ClipInfo(12, 0, "Share", 730, 0, 330, 60, false));
        labelPaint.setTextSize(40);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);
    }

    public ClipInfo getClip(int index) {
        // An index outside 0 to count minus 1 throws. Indices of later clips shift down after
        // removeClip.
        return clips.get(index);
    }

    public int getClipCount() {
        return clips.size();
    }

    public void removeClip(ClipInfo clip) {
        // A removed clip is no longer counted or drawn by drawControls.
        clips.remove(clip);
    }

    public ClipInfo getButton(int id) {
        return buttons.get(id);
    }

    /**
     * Draws the clips and buttons as labelled boxes, in the pressed colour while enabled.
     */
    void drawControls(Renderer renderer) {
        for (ClipInfo clip : clips) {
            drawControl(renderer, clip);
        }
        for (int i = 0; i < buttons.size(); i++) {
            drawControl(renderer, buttons.valueAt(i));
        }
    }

    private void drawControl(Renderer renderer, ClipInfo control) {
        // An enabled control is drawn orange (255, 160, 0) and any other is drawn dark blue (40,
        // 70, 120).
        int color = control.isEnabled() ? Color.rgb(255, 160, 0) : Color.rgb(40, 70, 120);
        renderer.fillRoundRect(control.getX(), control.getY(), control.getWidth(), control.getHeight(), color);
        // The CENTER alignment centres the label on x, and the +14 lowers the baseline so the 40
        // px text sits near the box's middle. For the Recorder clip the label is drawn at (185,
        // 1854).
        renderer.drawText(control.getLabel(), control.getX() + control.getWidth() / 2, control.getY() + control.getHeight() / 2 + 14, labelPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is set on every draw, so the bitmap follows the view's current size.
        screenRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(frameBuffer, null, screenRect, null);
    }

    /**
     * Kinds: 0 down, 1 up, 2 drag. top and right hold x and y in frame coordinates, bottom the
     * pointer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int kind;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                kind = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                kind = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                kind = 2;
                break;
            default:
                return false;
        }
        // For a down or up this is the pointer that changed. For a move it is 0, so only the first
        // pointer's movement is recorded.
        int index = event.getActionIndex();
        Region region = new Region();
        region.left = kind;
        // Scales view pixels to frame pixels. On a 540-wide view, x 150 becomes 150 * 1080 / 540 =
        // 300, truncated to int.
        region.top = (int) (event.getX(index) * frameBuffer.getWidth() / getWidth());
        region.right = (int) (event.getY(index) * frameBuffer.getHeight() / getHeight());
        region.bottom = event.getPointerId(index);
        regions.add(region);
        return true;
    }

    /**
     * Hands over the regions touched since the last call.
     */
    @Override
    public List<Region> getRegions() {
        // The list is copied and then cleared, so each touch reaches exactly one caller, once.
        List<Region> touched = new ArrayList<>(regions);
        regions.clear();
        return touched;
    }
}
