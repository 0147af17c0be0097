/*
 * Holds a polynomial over a Galois field, with coefficients stored from the highest degree down.
 * The array is normalized so that only the zero polynomial starts with 0. Addition and subtraction
 * are the same coefficient-wise XOR, multiplication goes through field.multiply, and evaluation
 * uses Horner's rule. Operations that mix fields report through Errors.illegalArgument and return
 * null.
 */
package unnamed;

public final class GenericGFPoly {
	public final GenericGF field;
	public final int[] coefficients;

	public GenericGFPoly(GenericGF field, int[] coefficients) {
		// An empty array has no degree, so it is refused outright.
		if (coefficients.length == 0) {
			throw new IllegalArgumentException();
		} else {
			this.field = field;
			int length = coefficients.length;
			// Leading zeros are stripped so that getDegree and isZero stay correct. Example:
			// [0,0,5,3] becomes [5,3], and an all-zero array becomes [0]. With nothing to strip,
			// the caller's array is kept by reference.
			if (length > 1 && coefficients[0] == 0) {
				// Strip leading zero coefficients
				int firstNonZero;
				for (firstNonZero = 1; firstNonZero < length && coefficients[firstNonZero] == 0; ++firstNonZero) {}
				if (firstNonZero == length) {
					this.coefficients = new int[]{0};
				} else {
					this.coefficients = new int[length - firstNonZero];
					System.arraycopy(coefficients, firstNonZero, this.coefficients,
							0, this.coefficients.length);
				}
			} else {
				this.coefficients = coefficients;
			}
		}
	}

	public final int getCoefficient(int degree) {
		// Degree counts from the end of the array, so degree 0 is the last element.
		return this.coefficients[this.coefficients.length - 1 - degree];
	}

	public final boolean isZero() {
		// This works only because of the normalization: a leading 0 occurs only in the
		// single-element zero polynomial.
		return this.coefficients[0] == 0;
	}

	public final int getDegree() {
		return this.coefficients.length - 1;
	}

	/**
	 * The arrays are aligned at their low-degree ends, and the extra high terms of the longer one
	 * are copied unchanged. Example: [1,2,3] and [4,5] give [1,2^4,3^5] = [1,6,6]. The constructor
	 * then strips any top terms that cancelled.
	 */
	public final GenericGFPoly addOrSubtract(GenericGFPoly other) {
		if (!this.field.equals(other.field)) {
			Errors.illegalArgument("GenericGFPolys do not have same GenericGF field");
			return null;
		} else if (this.isZero()) {
			return other;
		} else if (other.isZero()) {
			return this;
		} else {
			int[] smaller = this.coefficients;
			int[] larger = other.coefficients;
			if (smaller.length > larger.length) {
				int[] temp = smaller;
				smaller = larger;
				larger = temp;
			}

			int[] sumDiff = new int[larger.length];
			int lengthDiff = larger.length - smaller.length;
			System.arraycopy(larger, 0, sumDiff, 0, lengthDiff);

			for (int i = lengthDiff; i < larger.length; ++i) {
				sumDiff[i] = smaller[i - lengthDiff] ^ larger[i];
			}

			return new GenericGFPoly(this.field, sumDiff);
		}
	}

	/**
	 * For a=0 only the constant term survives. For a=1 every power is 1, so the result is the XOR
	 * of all coefficients. Other values use Horner's rule, from the highest degree down.
	 */
	public final int evaluateAt(int a) {
		if (a == 0) {
			return this.getCoefficient(0);
		} else {
			int length;
			if (a == 1) {
				length = this.coefficients.length;
				int result = 0;

				for (int i = 0; i < length; ++i) {
					int coefficient = this.coefficients[i];
					result ^= coefficient;
				}

				return result;
			} else {
				int result = this.coefficients[0];
				length = this.coefficients.length;

				for (int i = 1; i < length; ++i) {
					result = this.field.multiply(a, result)
							^ this.coefficients[i];
				}

				return result;
			}
		}
	}

	/**
	 * Coefficient convolution: each pairwise product lands at index i+j and is XOR-accumulated
	 * there.
	 */
	public final GenericGFPoly multiply(GenericGFPoly other) {
		GenericGF field = this.field;
		if (field.equals(other.field)) {
			if (!this.isZero() && !other.isZero()) {
				int[] thisCoefficients = this.coefficients;
				int thisLength = thisCoefficients.length;
				int[] otherCoefficients = other.coefficients;
				int otherLength = otherCoefficients.length;
				int[] product = new int[thisLength + otherLength - 1];

				for (int i = 0; i < thisLength; ++i) {
					int thisCoefficient = thisCoefficients[i];

					for (int j = 0; j < otherLength; ++j) {
						product[i + j] ^= field.multiply(thisCoefficient, otherCoefficients[j]);
					}
				}

				return new GenericGFPoly(field, product);
			} else {
				return field.zero;
			}
		} else {
			Errors.illegalArgument("GenericGFPolys do not have same GenericGF field");
			return null;
		}
	}

	public final GenericGFPoly multiplyByScalar(int scalar) {
		GenericGF field = this.field;
		if (scalar == 0) {
			return field.zero;
		} else if (scalar == 1) {
			return this;
		} else {
			int length = this.coefficients.length;
			int[] product = new int[length];

			for (int i = 0; i < length; ++i) {
				product[i] = field.multiply(
						this.coefficients[i], scalar);
			}

			return new GenericGFPoly(field, product);
		}
	}

	/**
	 * The product array is longer by degree slots, and those stay 0 at the low end. This shifts
	 * the polynomial up by x^degree while scaling it. Example: [3,1] with degree 2 becomes
	 * [3c,c,0,0].
	 */
	public final GenericGFPoly multiplyByMonomial(int degree, int coefficient) {
		if (degree < 0) {
			throw new IllegalArgumentException();
		} else {
			GenericGF field = this.field;
			if (coefficient == 0) {
				return field.zero;
			} else {
				int length = this.coefficients.length;
				int[] product = new int[length + degree];

				for (int i = 0; i < length; ++i) {
					product[i] = field.multiply(this.coefficients[i], coefficient);
				}

				return new GenericGFPoly(field, product);
			}
		}
	}

	/**
	 * Coefficients are printed as powers of the field generator through logTable. A coefficient of
	 * 1 is printed only on the constant term.
	 */
	public final String toString() {
		if (this.isZero()) {
			return "0";
		} else {
			StringBuilder builder = new StringBuilder(this.getDegree() * 8);

			for (int degree = this.getDegree(); degree >= 0; --degree) {
				int coefficient = this.getCoefficient(degree);
				if (coefficient != 0) {
					if (coefficient < 0) {
						if (degree == this.getDegree()) {
							builder.append("-");
						} else {
							builder.append(" - ");
						}

						coefficient = -coefficient;
					} else if (builder.length() > 0) {
						builder.append(" + ");
					}

					if (degree == 0 || coefficient != 1) {
						if (coefficient == 0) {
							throw new IllegalArgumentException();
						}

						int alphaPower = this.field.logTable[coefficient];
						if (alphaPower == 0) {
							builder.append('1');
						} else if (alphaPower == 1) {
							builder.append('a');
						} else {
							builder.append("a^");
							builder.append(alphaPower);
						}
					}

					if (degree != 0) {
						if (degree == 1) {
							builder.append('x');
						} else {
							builder.append("x^");
							builder.append(degree);
						}
					}
				}
			}

			return builder.toString();
		}
	}
}
