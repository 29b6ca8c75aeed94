package au.jalrara.app.math;

/**
 * Useful Constants
 */
public interface Constants
{
   
   /**
    * Interface fields are implicitly public static final, so implementing classes can use these
    * names unqualified.
    */
   final double PI = 3.14159265358979323846 ; // Archimedes constant (PI)
   final double TWO_PI = 6.28318530717958647692 ; // 2x Archimedes constant (2 * PI)
   final double HALF_PI = 1.57079632679489661923 ; // 0.5 x Archimedes constant (0.5 * PI = PI/2)
   final double QUARTER_PI = 0.785398163397448309616 ; // 0.25 x Archimedes constant (0.25 * PI = PI/4)
   /**
    * These are 180/PI and PI/180.
    */
   final double RAD2DEG  = 57.2957795130823208768; // Radians to degrees factor
   final double DEG2RAD = 0.0174532925199432957692; // Degrees to Radians factor
   final double G = 9.80665; // Standard gravity = 9.80665 m s^-2
}
