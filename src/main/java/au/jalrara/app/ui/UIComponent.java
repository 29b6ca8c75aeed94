package au.jalrara.app.ui;

/**
 * Components exposing an alpha level from 0 to 1.0 and an exclusive OR mode flag.
 */
public interface UIComponent
{
	/**
	 * @return the alpha level
	 */
	public float getAlpha();
	
	/**
	 * Set the alpha level from 0 to 1.0.
	 * @param level
	 */
	public void setAlpha(float level);
	
	public boolean isAlphaSet();
	
	/**
	 * @return whether exclusive OR mode is set
	 */
	public boolean isXOR();
	
	/**
	 * XOR is an "exclusive OR" Boolean operator that compares two binary digits A and B. If either one is a 1 (but not both), then the result is a 1. If both are 1s or both are 0s, then the result is 0.
	 * @param xor
	 */
	public void setXOR(boolean xor);
}
