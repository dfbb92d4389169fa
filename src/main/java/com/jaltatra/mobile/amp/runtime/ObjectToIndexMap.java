package com.jaltatra.mobile.amp.runtime;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Maps window handles to views. The handle of an object is its hashCode, so the same view gets
 * the same handle in every app's map. Objects are kept in the order they were put.
 */
public class ObjectToIndexMap {
	private LinkedHashMap<Index, Object> mObjects;

	/**
	 * Key built from a handle; two Index objects with the same handle are equal.
	 */
	public class Index {
		private int mHandle;

		public Index(int handle) {
			mHandle = handle;
		}

		@Override
		public boolean equals(Object o) {
			return (o instanceof Index) && ((Index) o).mHandle == mHandle;
		}

		@Override
		public int hashCode() {
			return mHandle;
		}
	}

	public ObjectToIndexMap(int capacity) {
		mObjects = new LinkedHashMap<Index, Object>(capacity);
	}

	/**
	 * Returns the handle of obj.
	 */
	public synchronized int Put(Object obj) {
		// Objects with equal hashCodes get the same handle, so the later put replaces the earlier
		// object while keeping the earlier object's place in the order.
		int handle = obj.hashCode();
		mObjects.put(new Index(handle), obj);
		return handle;
	}

	/**
	 * The oldest object still in the map, or null when it is empty.
	 */
	public synchronized Object GetFirstObject() {
		Iterator<Object> iter = mObjects.values().iterator();
		return iter.hasNext() ? iter.next() : null;
	}

	public synchronized void Remove(int handle) {
		// Removing a handle that is not in the map does nothing.
		mObjects.remove(new Index(handle));
	}
}
