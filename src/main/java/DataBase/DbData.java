/*
 * Mutable holder for one telemetry sample; numbers start at zero and mode at the text "null".
 */
package DataBase;

public class DbData {
	public int _id=0;
	public double GPSx=0;
	public double GPSy=0;
	public double GPSz=0;
	public double pitch=0;
	public double roll=0;
	public double yaw=0;
	public String mode="null";
	public int SatCount=0;
	public double battery=0;
	public double altitude=0;
	public double speed=0;
	public long time=0;
}
