/*
 * Holds a mutable pair of integer x and y values, readable through getters.
 */
package torrelor.app.NextTransport.cartes;

public class Coords {
	
	public int x;
	public int y;

	public Coords (int mX, int mY) {
		this.x =mX;
		this.y = mY;
	}
	
	public int X() {
		return this.x;
	}
	
	public int Y() {
		return this.y;
	}

}
