/*
 * Keeps an ordered history of game models as gzip-compressed serialized bytes, held under a memory
 * cap by dropping the oldest entries. Two parallel lists share indices: a slot holds bytes until
 * getModel decodes it, and afterwards holds the object with null bytes. memoryBytes counts only
 * bytes not yet decoded.
 */
package org.fenrenex.android.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.fenrenex.android.AppConfig;
import org.fenrenex.game.model.GameModel;

public class ModelList
{

	private final List<byte[]> serializedModels = new ArrayList<byte[]>();

	private int memoryBytes;

	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes. With 100,000-byte snapshots, 20 total 2,000,000; a 21st
	 * makes 2,100,000, so the oldest is evicted.
	 */
	private final static int MAX_MEMORY = 2 * 1024 * 1024;

	private final List<GameModel> models = new ArrayList<GameModel>();

	public void addModel(GameModel model)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(out);
			ObjectOutputStream oos = new ObjectOutputStream(gz);
			oos.writeObject(model);
			oos.close();
			byte[] bytes = out.toByteArray();
			serializedModels.add(bytes);
			memoryBytes += bytes.length;
			// A null object marks a snapshot that has not been decoded yet.
			models.add(null);
			while (memoryBytes > MAX_MEMORY)
			{
				models.remove(0);
				byte[] oldBytes = serializedModels.remove(0);
				// Decoded slots have null bytes and free nothing, so eviction goes on until enough
				// undecoded bytes are removed.
				if (oldBytes != null)
				{
					memoryBytes -= oldBytes.length;
				}
			}
		}
		catch (IOException e)
		{
			System.err.println("Could not capture model: " + e.getMessage());
		}
	}

	public void clear()
	{
		// The running total is logged only for builds where these AppConfig flags are set.
		if (AppConfig.isAmazon() || AppConfig.isKindle())
		{
			System.err.println("TOTAL MEMORY IN MODEL LIST: " + memoryBytes);
		}
		models.clear();
		serializedModels.clear();
		memoryBytes = 0;
	}

	public int size()
	{
		return models.size();
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	/**
	 * Decodes on first access and caches the object. Stream or class failures are rethrown as
	 * unchecked RuntimeExceptions.
	 */
	public GameModel getModel(int i)
	{
		GameModel model = models.get(i);
		if (model == null)
		{
			try
			{
				byte[] bytes = serializedModels.get(i);
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
				GZIPInputStream gz = new GZIPInputStream(bis);
				ObjectInputStream oos = new ObjectInputStream(gz);
				model = (GameModel) oos.readObject();
				models.set(i, model);
				serializedModels.set(i, null);
				// Only the decoded object is kept from now on, so its bytes leave the budget.
				memoryBytes -= bytes.length;
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			catch (ClassNotFoundException e)
			{
				throw new RuntimeException(e);
			}
		}
		return model;
	}


	@Override
	public String toString()
	{
		return "ModelList[count=" + serializedModels.size() + ", memory="
			+ memoryBytes + "]";
	}

}
