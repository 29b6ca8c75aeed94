package au.jalrara.app.ui;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * The small arrow button of the spinners; direction is one of SwingConstants NORTH, SOUTH, EAST
 * or WEST.
 */
public class ArrowButton extends BasicArrowButton {

  private static final long serialVersionUID = 1L;

  public ArrowButton(int direction) {
    super(direction);
  }
}
