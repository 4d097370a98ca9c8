/*
 * Complex number for the Mandelbrot iteration in DPCalc.mand.
 */
package dp;

/**
 * Immutable value: plus and multiply return new instances and leave both operands unchanged.
 */
public class Complex {

	private final double _re;
	private final double _im;

	public Complex(double re, double im) {
		_re = re;
		_im = im;
	}

	/**
	 * Modulus computed with Math.hypot; for example, 3+4i gives 5.
	 */
	public double abs() {
		return Math.hypot(_re, _im);
	}

	/**
	 * (a+bi)(c+di) = (ac-bd) + (ad+bc)i; for example, i times i gives -1+0i.
	 */
	public Complex multiply(Complex other) {
		return new Complex(_re * other._re - _im * other._im, _re * other._im + _im * other._re);
	}

	public Complex plus(Complex other) {
		return new Complex(_re + other._re, _im + other._im);
	}
}
