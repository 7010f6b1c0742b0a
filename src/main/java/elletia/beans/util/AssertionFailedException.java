/*
 * Unchecked exception for failed assertions, visible only inside this package, with an optional
 * detail message.
 */
package elletia.beans.util;


class AssertionFailedException extends RuntimeException {
	public AssertionFailedException() {
		super();
	}

	public AssertionFailedException(String detail) {
		super(detail);
	}
}
