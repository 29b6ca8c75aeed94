/*
 * Class loader that searches its parent and a list of added loaders in turn, returning the first
 * class or resource found. The parentFirst flag, true unless the three-argument constructor sets
 * it, decides whether the parent is asked before or after the list, and the list is consulted in
 * insertion order. Failures from any single loader are swallowed so the search moves on; only when
 * all fail does loadClass throw ClassNotFoundException. Assertion-status settings are forwarded to
 * the parent and every listed loader in the same order.
 */
package au.jalrara.app.util;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import sun.misc.CompoundEnumeration;

public class CollectionClassLoader extends ClassLoader {

	/**
	 * Extra loaders searched in insertion order; a Vector, so each add or remove is synchronized.
	 */
	Vector<ClassLoader> classLoaders = new Vector<ClassLoader>();
	boolean parentFirst = true;
	public CollectionClassLoader() {
		super();
	}
	public CollectionClassLoader(ClassLoader parent) {
		super(parent);
	}
	public CollectionClassLoader(ClassLoader parent, boolean parentFirst) {
		super(parent);
		this.parentFirst = parentFirst;
	}
	/**
	 * Replaces the standard delegation entirely, so this loader's own findClass is not reached
	 * from here; with the no-argument constructor the parent is the system class loader.
	 */
	@Override
	public Class<?> loadClass (String name) throws ClassNotFoundException {
		Class<?> cc = null;
		if (parentFirst) {
			try {
				cc = getParent().loadClass(name);
				if (cc != null) {
					return cc;
				}
			}
			catch (Exception e) { }
		}
		for (int i = 0; i < classLoaders.size(); i++) {
			try {
				cc = classLoaders.get(i).loadClass(name);
				if (cc != null) {
					return cc;
				}
			}
			catch (Exception e) { }
		}
		if (!parentFirst) {
			try {
				cc = getParent().loadClass(name);
				if (cc != null) {
					return cc;
				}
			}
			catch (Exception e) { }
		}
		throw new ClassNotFoundException("Class could not be found in any associated classLoader: "+name);
	}
	/**
	 * Repeats the same search as loadClass for callers that reach findClass directly.
	 */
	@Override
	protected synchronized Class<?> findClass (String name) throws ClassNotFoundException {
		Class<?> cc = null;
		if (parentFirst) {
			try {
				cc = getParent().loadClass(name);
				if (cc != null) {
					return cc;
				}
			}
			catch (Exception e) { }
		}
		for (int i = 0; i < classLoaders.size(); i++) {
			try {
				cc = classLoaders.get(i).loadClass(name);
				if (cc != null) {
					return cc;
				}
			}
			catch (Exception e) { }
		}
		if (!parentFirst) {
			try {
				cc = getParent().loadClass(name);
				if (cc != null) {
					return cc;
				}
			}
			catch (Exception e) { }
		}
		throw new ClassNotFoundException("Class could not be found in any associated classLoader: "+name);
	}
	/**
	 * Returns the first non-null URL in search order, or null when no loader finds the name; an
	 * exception from a loader counts as not found.
	 */
	public URL getResource(String name) {
		URL url = null;
		if (parentFirst) {
			try {
				url = getParent().getResource(name);
				if (url != null) {
					return url;
				}
			}
			catch (Exception e) { }
		}
		for (int i = 0; i < classLoaders.size(); i++) {
			try {
				url = classLoaders.get(i).getResource(name);
				if (url != null) {
					return url;
				}
			}
			catch (Exception e) { }
		}
		if (!parentFirst) {
			try {
				url = getParent().getResource(name);
				if (url != null) {
					return url;
				}
			}
			catch (Exception e) { }
		}
		return url;
	}
	/**
	 * Unlike getResource, every loader's enumeration is kept, and they are chained in search order
	 * into one CompoundEnumeration, so matches from several loaders all appear.
	 */
	public Enumeration<URL> getResources(String name) throws IOException {
		Vector<Enumeration<URL>> enums = new Vector<Enumeration<URL>>();
		Enumeration<URL> uenum = null;
		if (parentFirst) {
			try {
				uenum = getParent().getResources(name);
				if (uenum != null) {
					enums.add(uenum);
				}
			}
			catch (Exception e) { }
		}
		for (int i = 0; i < classLoaders.size(); i++) {
			try {
				uenum = classLoaders.get(i).getResources(name);
				if (uenum != null) {
					enums.add(uenum);
				}
			}
			catch (Exception e) { }
		}
		if (!parentFirst) {
			try {
				uenum = getParent().getResources(name);
				if (uenum != null) {
					enums.add(uenum);
				}
			}
			catch (Exception e) { }
		}
		return new CompoundEnumeration<URL>(enums.toArray(new Enumeration[0]));
	}
	/**
	 * The parent call is outside any try, so an exception from it propagates, while those from
	 * listed loaders are ignored.
	 */
	public void setPackageAssertionStatus(String packageName, boolean enabled) {
		if (parentFirst) {
			getParent().setPackageAssertionStatus(packageName, enabled);
		}
		for (int i = 0; i < classLoaders.size(); i++) {
			try {
				classLoaders.get(i).setPackageAssertionStatus(packageName, enabled);
			}
			catch (Exception e) { }
		}
		if (!parentFirst) {
			getParent().setPackageAssertionStatus(packageName, enabled);
		}
	}
	public void setDefaultAssertionStatus(boolean enabled) {
		if (parentFirst) {
			getParent().setDefaultAssertionStatus(enabled);
		}
		for (int i = 0; i < classLoaders.size(); i++) {
			try {
				classLoaders.get(i).setDefaultAssertionStatus(enabled);
			}
			catch (Exception e) { }
		}
		if (!parentFirst) {
			getParent().setDefaultAssertionStatus(enabled);
		}
	}
	public void clearAssertionStatus() {
		if (parentFirst) {
			getParent().clearAssertionStatus();
		}
		for (int i = 0; i < classLoaders.size(); i++) {
			try {
				classLoaders.get(i).clearAssertionStatus();
			}
			catch (Exception e) { }
		}
		if (!parentFirst) {
			getParent().clearAssertionStatus();
		}
	}
	/**
	 * Duplicates, judged by equals, are ignored so each loader is searched once.
	 */
	public void addClassLoader(ClassLoader cl) {
		if (!classLoaders.contains(cl)) {
			classLoaders.add(cl);
		}
	}
	/**
	 * Removing a loader that is not in the list does nothing.
	 */
	public void removeClassLoader(ClassLoader cl) {
		if (classLoaders.contains(cl)) {
			classLoaders.remove(cl);
		}
	}
}
