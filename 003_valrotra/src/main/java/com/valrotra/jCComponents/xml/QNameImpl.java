package com.valrotra.jCComponents.xml;

/**
 * A qualified name. Two names are equal when their namespace URIs and local parts are equal; the
 * prefix does not count. The namespace URI and the prefix may be null.
 */
public class QNameImpl {

	private final String namespaceURI;
	private final String localPart;
	private final String prefix;

	public QNameImpl(String namespaceURI, String localPart, String prefix) {
		this.namespaceURI = namespaceURI;
		this.localPart = localPart;
		this.prefix = prefix;
	}

	public String getLocalpart() {
		return localPart;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof QNameImpl)) {
			return false;
		}
		QNameImpl other = (QNameImpl) obj;
		return java.util.Objects.equals(namespaceURI, other.namespaceURI) && localPart.equals(other.localPart);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(namespaceURI, localPart);
	}

	/**
	 * "prefix:localPart" when there is a prefix, else "{namespaceURI}localPart", or the local part
	 * alone when there is no namespace either.
	 */
	@Override
	public String toString() {
		if (prefix != null && !prefix.isEmpty()) {
			return prefix + ":" + localPart;
		}
		return namespaceURI == null ? localPart : "{" + namespaceURI + "}" + localPart;
	}
}
