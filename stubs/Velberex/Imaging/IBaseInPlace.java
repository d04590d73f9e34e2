// Stand-in for the Velberex imaging library's IBaseInPlace (third-party library, not available).
package Velberex.Imaging;

/**
 * A filter that changes the given image itself.
 */
public interface IBaseInPlace {

	void applyInPlace(FastBitmap fastBitmap);
}
