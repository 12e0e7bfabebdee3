package com.daltemex.icon.util;

import com.daltemex.icon.gdata.GObject;

import java.util.ArrayList;

/**
 * Process-wide clipboard of GObjects, shared through getSharedInstance.
 */
public class BufferManager {
	private static BufferManager bufferManager;

	public static BufferManager getSharedInstance() {
		if (bufferManager == null) {
			bufferManager = new BufferManager();
		}
		return bufferManager;
	}

	private ArrayList<GObject<?>> bufferedObjects = new ArrayList<GObject<?>>();
	public boolean isCopiedFromDieCut = true;
	private int bufferObjectsCount = 0;

	public BufferManager() {
		super();
	}

	public ArrayList<GObject<?>> getBufferedObjects() {
		return bufferedObjects;
	}

	public void setBufferedObjects(ArrayList<GObject<?>> buffer_objects, boolean isCut) {
		// Empties the old list in place, unless it is the list passed in, so a different list
		// obtained earlier from getBufferedObjects is empty afterwards.
		if (bufferedObjects != buffer_objects) {
			bufferedObjects.clear();
		}
		bufferedObjects = buffer_objects;

		// hasBufferObjects reads this snapshot, so later edits to the returned list do not change
		// it.
		bufferObjectsCount = bufferedObjects.size();
	}

	public boolean hasBufferObjects() {
		return (bufferObjectsCount > 0);
	}

}
