/**
 * Mutable int x and y pair, read by setPosition and Mover.
 */
public class Point {

  int x;
  int y;

  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
