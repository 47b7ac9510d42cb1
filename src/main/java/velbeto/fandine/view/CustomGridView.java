/*
 * GridView that paints white bands over its cells after the normal drawing: bands along the edges
 * and a rectangle centred on each interior point where rows and columns meet. Band thickness is a
 * fixed fraction of one cell's width or height, so it scales with the view size and the item
 * count.
 */
package velbeto.fandine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

  public CustomGridView(Context context,
                        AttributeSet attrs,
                        int defStyle) {
    super(context, attrs, defStyle);
  }

  public CustomGridView(Context context,
                        AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomGridView(Context context) {
    super(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (getAdapter() != null) {
      Paint paint = new Paint();
      paint.setColor(Color.WHITE);

      // Fractions of one cell's width and height used as band thickness.
      float horisontalPercentage = 0.028213166f;
      float verticalPercentage = 0.11949685f;

      // Division rounds up so a partial last row is counted, and an empty adapter gives 0 rows,
      // in which case nothing is drawn.
      int rowsCount = (getAdapter().getCount() + getNumColumns() - 1) / getNumColumns();
      if (rowsCount == 0) {
        return;
      }

      int width = getWidth();
      int height = getHeight();
      // Example: 7 items in 3 columns give 3 rows. At 600 by 900 pixels each cell is 200 wide and
      // 300 tall, and the thicknesses become (int)(200 * 0.028213166) = 5 and (int)(300 *
      // 0.11949685) = 35.
      int rowWidth = width / getNumColumns();
      int rowHeight = height / rowsCount;

      int paintedRowWidth = (int) (rowWidth * horisontalPercentage);
      int paintedRowHeight = (int) (rowHeight * verticalPercentage);

      // The first band spans the full width with a height of paintedRowWidth. The left and right
      // bands are paintedRowWidth wide, and the bottom band is paintedRowHeight tall.
      canvas.drawRect(0, 0, width, paintedRowWidth, paint);
      canvas.drawRect(0, 0, paintedRowWidth, height, paint);
      canvas.drawRect(width - paintedRowWidth, 0, width, height, paint);
      canvas.drawRect(0, height - paintedRowHeight, width, height, paint);

      // Indexes start at 1 so only interior intersections are drawn. Each rectangle extends
      // paintedRowWidth to the left and right of the point and paintedRowHeight above and below
      // it, so the example above draws 4 rectangles of 10 by 70 pixels.
      for (int rowIndex = 1; rowIndex < rowsCount; rowIndex++) {
        for (int columnIndex = 1; columnIndex < getNumColumns(); columnIndex++) {
          canvas.drawRect(
              rowWidth * columnIndex - paintedRowWidth,
              rowHeight * rowIndex - paintedRowHeight,
              rowWidth * columnIndex + paintedRowWidth,
              rowHeight * rowIndex + paintedRowHeight,
              paint
          );
        }
      }
    }
  }
}
