package fr.bridavo.smis.utils.resources;

import fr.bridavo.smis.utils.Constants;
import fr.bridavo.utils.MISFileUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A factory class to load a resource and return an abstracted data for the 
 * user. Resources small enough are cached in memory.
 */
public final class ResourceRepositoryFactory {
	
	/**
	 * FILE is the only kind of resource; getSmisFileResource compares against it so one name
	 * cannot hold two kinds of resource.
	 */
	private static enum TYPE { FILE };

	/**
	 * Byte limit for caching: a file of at most 5,000,000 bytes is kept in the map, and a larger
	 * one is read again on every call.
	 */
	private static int IN_MEMORY_SIZE_MAX = 5000000;
	private static Map<String, SmisResource> resourcesMap = new ConcurrentHashMap<String, SmisResource>();

	
	private ResourceRepositoryFactory() {}
	
	/**
	 * Loads a file in the {@link Constants#EAR_RESOURCES_PATH}
	 * @param fileName
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 */
	public final static SmisResource getSmisFileResource(final String fileName) throws FileNotFoundException, IOException, Exception {
		return getSmisFileResource(fileName, false);
	}
	
	/**
	 * Loads a file in the {@link Constants#EAR_RESOURCES_PATH}
	 * @param fileName
	 * @param forceReload
	 * @return
	 * @throws FileNotFoundException
	 * @throws Exception
	 * @throws IOException
	 */
	public final static SmisResource getSmisFileResource(final String fileName, final boolean forceReload) throws FileNotFoundException, Exception, IOException {
		// Two first calls for the same name at the same moment may both read the file; the later
		// put replaces the earlier entry.
		SmisResource smisResource = resourcesMap.get(fileName);
		if (smisResource != null && smisResource.getType() != TYPE.FILE)
			throw new Exception("A resource with same name but different type already exists");
		// forceReload always reads the file again. The new copy replaces the cached one only if it
		// is within the size limit.
		if (forceReload || smisResource == null) {
			smisResource = new SmisFileResource(fileName);
			if (smisResource.getLength() <= IN_MEMORY_SIZE_MAX)
				resourcesMap.put(fileName, smisResource);
		}
		return smisResource;
	}
	

	public static interface SmisResource {
		public TYPE getType();
		public InputStream getAsInputStream();
		public byte[] getData();
		public String getName();
		public int getLength();
	}
	
	
	public static class SmisFileResource implements SmisResource {
		private TYPE type = TYPE.FILE;
		private byte[] data = null;
		private int length = 0;
		private String name = null;
		
		protected SmisFileResource(final String fileName) throws FileNotFoundException, IOException {
			final String filePath = Constants.EAR_RESOURCES_PATH + fileName;
			// The whole file is read here, so getLength is the size on disk at construction time.
			this.data = MISFileUtils.readBytes(filePath);
			this.name = fileName;
			this.length = data.length;
		}

		@Override
		public InputStream getAsInputStream() {
			// Each call wraps the same array in a new stream, so every reader starts at offset 0.
			if (data != null)
				return new ByteArrayInputStream(data);
			return null;
		}

		@Override
		public byte[] getData() {
			// Returns the held array itself, so for a cached resource every caller shares it and a
			// change is seen by later calls.
			return data;
		}

		@Override
		public String getName() {
			return name;
		}
		
		@Override
		public int getLength() {
			return length;
		}

		@Override
		public TYPE getType() {
			return type;
		}
	}
	

}
