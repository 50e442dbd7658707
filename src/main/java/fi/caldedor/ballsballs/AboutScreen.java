package fi.caldedor.ballsballs;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * About screen.
 */
public final class AboutScreen extends Canvas
{

  /**
   * Host interface.
   */
  private GameHost controller;

  /**
   * The background color.
   */
  private int backgroundColor = 0x77933C;

  /**
   * The border color.
   */
  private int borderColor = 0xC3D69B;

  /**
   * The text color.
   */
  private int textColor = 0xFFFFFFF;

  /**
   * Anchor for the texts.
   */
  private int anchor = Graphics.LEFT | Graphics.BASELINE;

  /**
   * Create a new about screen.
   *
   * @param controller The game host.
   */
  public AboutScreen( GameHost controller )
  {
    // Full-screen mode is set before commands are added, so the BACK command appears only when the
    // host asks for it.
    this.setFullScreenMode( true );
    this.controller = controller;
    // The listener set inside this block is set again below, so the listener is set whether or not
    // the button is added.
    if( this.controller.showBackButton( ) )
    {
      addCommand( new Command( "BACK", Command.BACK, 1 ) );
      setCommandListener( this.controller.getCommandListener( ) );
    } // if

    setCommandListener( this.controller.getCommandListener( ) );
  } // AboutScreen( GameHost )

  protected final void paint( Graphics grphcs )
  {
    // Set the color.
    grphcs.setColor( backgroundColor );
    // Fill the background.
    grphcs.fillRect(
                    0,
                    0,
                    getWidth( ),
                    getHeight( ) );
    // Set the border color.
    grphcs.setColor( borderColor );
    // Paint the border.
    grphcs.fillRect(
                    5,
                    5,
                    getWidth( ) - 10,
                    getHeight( ) - 10 );
    // Set the text color.
    grphcs.setColor( textColor );
    // Choose and set the font.
    Font font;
    // Small bold font below 320 pixels of height, large font otherwise, so the lines fit.
    if( getHeight( ) < 320 )
    {
      font = Font.getFont(
                          Font.FACE_SYSTEM, Font.STYLE_BOLD,
                          Font.SIZE_SMALL );
    } // if
    else
    {
      font = Font.getFont(
                          Font.FACE_SYSTEM, Font.STYLE_BOLD,
                          Font.SIZE_LARGE );
    } // else

    grphcs.setFont( font );
    // Use the font height as the line spacing.
    int ch = font.getHeight( );
    // Choose the start position.
    int offset;
    // On narrow screens (under 240 px) the text starts 5 px in; otherwise it is indented by one
    // line height.
    if( getWidth( ) < 240 )
    {
      offset = 5;
    } // if
    else
    {
      offset = ch;
    } // else

    // Paint the content.
    grphcs.drawString(
                      "Balls Balls", offset, ch << 1, anchor );
    grphcs.drawString( "v1.0.0", offset, ch * 3, anchor );
    grphcs.drawString( "Lead Programmer ", offset, ch * 6, anchor );
    grphcs.drawString( "and", offset, ch * 7, anchor );
    grphcs.drawString( "Graphic Design:", offset, ch << 3, anchor );
    grphcs.drawString( "Sam Sample", offset, ch * 9, anchor );
  } // paint( Graphics )

  /**
   * Any key returns to the menu, so this screen works on devices without a BACK command.
   */
  protected final void keyPressed( int keyCode )
  {
    controller.showScreen( 0 );
  } // keyPressed( int )

  /**
   * A tap anywhere also returns to the menu, for touch devices.
   */
  protected final void pointerPressed( int x, int y )
  {
    controller.showScreen( 0 );
  } // pointerPressed( int, int )

} // AboutScreen
