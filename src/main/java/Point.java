/**
 * Mutable pair of integer coordinates, with no range checks.
 */
public class Point {

  int x;
  int y;

  public Point(int x2, int y2) {
    this.x = x2;
    this.y = y2;
  }
}
