/*
 * Builds a fake HDR look from copies of the input. One copy is desaturated, inverted, blurred and
 * overlay-blended with an untouched copy. That result is linear-light blended onto a third copy,
 * and the layer is mixed back into the input at the set opacity. The three settings are read only
 * when applyInPlace runs, so they may be changed between calls.
 */
package Velberex.Imaging.Filters.Artistic;

import Velberex.Imaging.FastBitmap;
import Velberex.Imaging.Filters.Desaturation;
import Velberex.Imaging.Filters.FastGaussianBlur;
import Velberex.Imaging.Filters.Invert;
import Velberex.Imaging.IBaseInPlace;

/**
 * Fake HDR effect.
 */
public class FakeHDR implements IBaseInPlace{

	private double desaturation = 0;
	private int sigma = 40;
	private double percentage = 0.62; // from 0 - 1.

	public FakeHDR() {
	}

	public FakeHDR(double percentage) {
		// Goes through the setter, so 1.5 becomes 1 and -0.2 becomes 0.
		setPercentage(percentage);
	}

	public FakeHDR(double desaturation, int sigma, double percentage) {
		this.desaturation = desaturation;
		this.sigma = sigma;
		// Stored as given, without the clamp that setPercentage applies.
		this.percentage = percentage;
	}

	public double getDesaturation() {
		return desaturation;
	}

	public void setDesaturation(double desaturation) {
		this.desaturation = desaturation;
	}

	public int getSigma() {
		return sigma;
	}

	public void setSigma(int sigma) {
		this.sigma = sigma;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = Math.max(0, Math.min(1, percentage));
	}
	
	/**
	 * Apply the filter into a FastBitmap (inPlace).
	 * 
	 * @param fastBitmap Image to process.
	 */
	@Override
	public void applyInPlace(FastBitmap fastBitmap) {
		FastBitmap layerA = new FastBitmap(fastBitmap);
		FastBitmap layerB = new FastBitmap(fastBitmap);

		// layer A
		// remove color
		Desaturation d = new Desaturation(desaturation);
		d.applyInPlace(layerA);

		// invert
		Invert in = new Invert();
		in.applyInPlace(layerA);

		// apply blur
		FastGaussianBlur fgb = new FastGaussianBlur(sigma);
		fgb.applyInPlace(layerA);

		// apply overlay
		Blend b = new Blend(layerB, Blend.Algorithm.Overlay);
		b.applyInPlace(layerA);

		// layer B
		FastBitmap layerB1 = new FastBitmap(fastBitmap);
		b.setAlgorithm(Blend.Algorithm.LinearLight);
		// The same Blend instance is reused, and swapping its algorithm and overlay makes the
		// processed layerA the top layer for the linear-light step.
		b.setOverlay(layerA);
		b.applyInPlace(layerB1);
		layerA.recycle();

		// set opacity
		Opacity o = new Opacity(layerB1);
		o.setPercentage(percentage);
		o.applyInPlace(fastBitmap);
		layerB1.recycle();
	}

}
