/*
 * Drawing interface with color, font and thick-or-thin stroke settings, plus circle, dot, line,
 * crosshair and text primitives at float coordinates.
 */
package syvidor;

import java.awt.Color;
import java.awt.Font;

public
interface Painter {


    void  setColor(final Color c);


    void  setFont(final Font f);



    /**
     * true for thick strokes, false for thin strokes
     * */
    void  setThick(boolean onOff);


    /**
     * cx, cy is the centre and r the radius.
     */
    void  drawCircle(float cx, float cy, float r);


    void  fillDot(float cx, float cy);


    void  fillCircle(float cx, float cy, float r);


    void  drawLine(float x1, float y1, float x2, float y2);


    void  drawCrosshair(float cx, float cy);


    void  drawText(float x, float y, String text);


}
