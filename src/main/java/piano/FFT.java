package piano;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Magnitude spectrum of a block of samples, for the pitch detection in AudioListenPanel.
 */
public class FFT {
  FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

  /**
   * Transforms the first n samples of x (n a power of two) and returns the magnitudes of bins 0 to
   * n/2-1, each divided by n. Bin i lies at frequency i*rate/n; the upper half mirrors the lower
   * one for real input, so it is left out.
   */
  public float[] fftMag(float[] x, int n) {
    double[] d = new double[n];
    for (int i = 0; i < n; i++)
      d[i] = x[i];
    Complex[] c = transformer.transform(d, TransformType.FORWARD);
    float[] mag = new float[n / 2];
    for (int i = 0; i < mag.length; i++)
      mag[i] = (float) (c[i].abs() / n);
    return mag;
  }
}
