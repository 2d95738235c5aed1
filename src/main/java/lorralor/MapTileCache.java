package lorralor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps all tile bytes in one ring buffer. Each CacheEntry holds start and end, where end is one
 * past the last byte, modulo capacity. Free ranges sit in freeBlocks. Tiles with the lowest
 * accessTime are evicted first. The state is saved as two records: the directory first, then the
 * bytes.
 */
public final class MapTileCache
{
	/**
	 * This is static, so the last cache constructed sets it for every instance and for nextIndex.
	 */
	public static int capacity;		// cache capacity in bytes
	
	private byte[] buffer;			// ring buffer holding all the tiles together
	private Vector entries;
	
	private Vector freeBlocks;
	
	/**
	 * A request can fit within this total and still need compact() to obtain one block that is
	 * large enough.
	 */
	private int freeSpace;			// the free space in the array that can be reclaimed by calling the compact method
									// but having separate blocks, it is not contiguous free space in the array
	private int accessCounter;
	/**
	 * Grows by 0.01 per added tile and starts again at 0 with each hit, so tiles added under the
	 * same accessCounter rank in insertion order. For example, the third add at counter 5 gets 5.03.
	 */
	private float accessTick;
	
	public MapTileCache (int cacheSize)
	{
		capacity = cacheSize;
		freeSpace = capacity;
		buffer = new byte[capacity];
		freeBlocks = new Vector();
		freeBlocks.ensureCapacity(20);
		entries = new Vector();
		entries.ensureCapacity(30);
		freeBlocks.addElement(new IntRange(0,cacheSize));
		accessCounter = 0;
		accessTick = 0;
		// Runs last so that a saved cache replaces the empty state set up above. If loading fails,
		// that empty state stays.
		loadFromRecordStore();
	}
	
	public final void addTile (MapTile tile)
	{
		synchronized(buffer)
		{
			// check whether the tile is already in the cache
			// if it is remove it
			for (int i=0; i<entries.size(); i++)
			{
				CacheEntry ce = (CacheEntry)entries.elementAt(i);
				if (ce.tileX == tile.tileX && ce.tileY == tile.tileY && ce.zoomLevel == tile.zoomLevel && ce.suffix == tile.suffix)
				{
					// Releases any entry with the same x, y, zoom and suffix, returning its bytes
					// to the free list.
					removeTile(i);
				}
			}
			
			int blockIndex = allocate(tile.getSize());
			if (blockIndex != -1)
			{
				// The tile goes at the start of the chosen block, and the block shrinks from its
				// front.
				IntRange block = (IntRange) freeBlocks.elementAt(blockIndex);
				byte[] tileData = tile.data;
				
				copyIntoBuffer(tileData, 0, tileData.length, block.start);
				accessTick = (float)(accessTick + 0.01);
				// end wraps. With capacity 1000, start 900 and length 100, end is 0, which getTile
				// reads through its wrap branch.
				CacheEntry entry = new CacheEntry(tile.tileX, tile.tileY, tile.zoomLevel, tile.suffix, block.start, (block.start + tileData.length) % capacity, accessCounter + accessTick); 
				entries.addElement(entry);
				
				// A block that ran to the buffer's end ends at 0, so one used up to the end is empty.
				block.end = block.end % capacity;
				block.start = (block.start + tileData.length) % capacity;
				freeBlocks.setElementAt(block, blockIndex);
				
				freeSpace = freeSpace - tileData.length;
			}
			else 
			{
				System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:addTile(): " + tile.tileX + " " + tile.tileY + " " + tile.zoomLevel + " could not be added");
			}
			
		}
	} 

	/**
	 * On a hit, fills and returns the passed tile; otherwise returns null. A hit takes the next
	 * integer accessCounter, which ranks it as most recently used.
	 */
	public final MapTile getTile(MapTile tile){
		synchronized(buffer){
			for(int i=0;i<entries.size();i++){
				CacheEntry ce = (CacheEntry)entries.elementAt(i);
				if(ce.tileX == tile.tileX && ce.tileY == tile.tileY && ce.zoomLevel == tile.zoomLevel && ce.suffix==tile.suffix){
					byte[] tileData = new byte[ce.length()];
					// When start >= end, the bytes run to the end of the buffer and continue from
					// 0.
					if(ce.start < ce.end){
						for(int k=0;k< tileData.length;k++){
							tileData[k]	= buffer[k+ce.start];
						}
					}else{
						int k=0;
						for(int j=ce.start;j<capacity;j++){
							tileData[k++] = buffer[j];
						}
						for(int l=0;l<ce.end;l++){
							tileData[k++] = buffer[l];
						}
					}
					tile.data = tileData;
					ce.accessTime = ++accessCounter;
					accessTick = 0;
					return tile;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Returns an index into freeBlocks, or -1. A size above capacity fails at once. When freeSpace
	 * is too small, it evicts one least-used tile and retries, one tile per call level.
	 */
	private int allocate (int size)
	{
	 /*
		1. Core part
		
		a. For all free blocks, find the best fit (if any)
		b. Compact free space and find the best fit
		c. Release tiles from the cache until a best fit is obtained
		
		2. Wrapper
		
		- check if the memory to allocate is larger than the free space
		- check if the memory to allocate is larger than the max
	 */
		if (size > capacity)
		{
			return -1;
		}

		// check if the record size can be satisfied with the free space in the array available
		if (size <= freeSpace)
		{
			// find a best fit
			int bestFitIndex;
			if ((bestFitIndex = this.findBestFit(size)) != -1)
			{
				// found a compact block to hold the new data
				return bestFitIndex;
			}
			
			// no compact block found
			// merge and compact
			compact(false);
			
			// see if we can now find a compact block bigger than the specified size
			return(this.findBestFit(size));
		}
		
		// neither a free block to hold the record nor free space to merge and compact can be found
		// evict the least used tile
		this.evictLeastUsed(1);

		// after evicting, try to allocate again
		return allocate(size);
	}

	
	/**
	 * Picks the smallest free block of at least size. Ties keep the first one found, and -1 means
	 * none fits.
	 */
	private int findBestFit(int size)
	{
		IntRange bestBlock = null;
		int bestBlockIndex = -1;
		
		for (int i=0;i<freeBlocks.size();i++)
		{
			IntRange freeBlock = (IntRange) freeBlocks.elementAt(i);
			if ( (freeBlock.length()) >= size)
			{
				if (bestBlock == null)
				{
					bestBlock = freeBlock;
					bestBlockIndex = i;
				}
				else if (bestBlock.length() > freeBlock.length())
				{
					bestBlock = freeBlock;
					bestBlockIndex = i;
				}
			}
		}
		return bestBlockIndex; 
	}
	
	/**
	 * Sorts entries by start and slides each one to follow the previous, leaving one free block
	 * after the last. With totalCompaction, the first entry first moves to the lowest free start.
	 * With no entries, the free blocks become one block over the whole buffer.
	 */
	private void compact (boolean totalCompaction)
	{

		if (entries.size() == 0)
		{
			freeBlocks.removeAllElements();
			freeBlocks.addElement(new IntRange(0, capacity));
			return;
		}
		
		sortTiles();
		CacheEntry firstEntry = (CacheEntry) entries.elementAt(0);
		
		if (totalCompaction)
		{
			int lowestFreeCoord = Integer.MAX_VALUE;
			
			for (int i=0; i<freeBlocks.size();i++)
			{
				IntRange block = (IntRange) freeBlocks.elementAt(i);
				if (block.start < lowestFreeCoord)
				{
					lowestFreeCoord = block.start;
				}
			}
			if (lowestFreeCoord < firstEntry.start)
			{
				int recordLen = firstEntry.length();
				int sourceIndex = firstEntry.start;
				
	            firstEntry.start = lowestFreeCoord;
	            firstEntry.end = lowestFreeCoord + recordLen;
	            
	            for (int i=0; i<firstEntry.length(); i++)
	            {
	            	buffer[lowestFreeCoord] = buffer[sourceIndex];
	            	lowestFreeCoord = nextIndex(lowestFreeCoord);
	            	sourceIndex = nextIndex(sourceIndex);
	            }
	            entries.setElementAt(firstEntry,0);
			}
		}
		
		// now we can compact the array
		int newBorder = firstEntry.end;
		int newStart;
		
		for (int i=1; i<entries.size(); i++)
		{
			CacheEntry tileDir = (CacheEntry) entries.elementAt(i);
			
			if (tileDir.start != newBorder)
			{
				newStart = newBorder;
				
				if (tileDir.start < tileDir.end)
				{
					for (int j=tileDir.start; j<tileDir.end; j++)
					{
						buffer[newBorder] = buffer[j];
						newBorder = nextIndex(newBorder);
					}
				}
				else
				{
					for (int j=tileDir.start; j < capacity; j++)
					{
						buffer[newBorder] = buffer[j];
						newBorder = nextIndex(newBorder);
					}
					for (int j=0; j<tileDir.end; j++)
					{
						buffer[newBorder] = buffer[j];
						newBorder = nextIndex(newBorder);
					}
				}

				tileDir.start = newStart;
				tileDir.end = newBorder;
				entries.setElementAt(tileDir, i);
			}
			else
			{
				newBorder = tileDir.end;
			}
		}
		
		freeBlocks.removeAllElements();
		int end = capacity;
		// When the first entry does not start at 0, the free block ends there and so may wrap past
		// the buffer's end.
		if (firstEntry.start != 0)
		{
			end = firstEntry.start;
		}
		IntRange freeBlock = new IntRange(newBorder, end);
		freeBlocks.addElement(freeBlock);
	}
	
	/**
	 * Needs at least byCount entries. With none, removeIndex stays -1 and removeTile throws.
	 */
	private void evictLeastUsed (int byCount)
	{
		for (int i=0; i < byCount; i++)
		{
			float min = Float.MAX_VALUE;
			int removeIndex = -1;
			for (int j=0; j< entries.size(); j++)
			{
				CacheEntry entry = (CacheEntry)entries.elementAt(j);
				if (min > entry.accessTime)
				{
					min = entry.accessTime;
					removeIndex = j;
				}
			}
			removeTile(removeIndex);
		}
	}
	
	private void removeTile (int index)
	{
		CacheEntry entry = (CacheEntry)entries.elementAt(index);
		IntRange block = new IntRange(entry);
		entries.removeElementAt(index);
		// Freed ranges are appended without merging with their neighbours; only compact() joins
		// them.
		freeBlocks.addElement(block);
		freeSpace += entry.length();
		System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:removeElement(): " + entry.tileX + " " + entry.tileY + " " + entry.zoomLevel +" removed from cache");
	}
	
	private void copyIntoBuffer(byte[] data, int offset, int byteCount, int destination)
	{
		// byteCount becomes the number of bytes after offset. The only call passes offset 0.
		byteCount = byteCount - offset;
		if (destination+byteCount <= capacity)
		{
			// there is enough contiguous space available to copy
			int sourceArrayIndex = offset;
			for (int i=destination; i<destination+byteCount; i++)
			{
				buffer[i] = data[sourceArrayIndex++];
			}
			// no more to copy to the end of the array
			// we are done
			
			return;
		}
		
		// first part - copy to end of the array
		int sourceArrayIndex = offset;
		for (int i = destination; i < capacity; i++)
		{
			buffer[i] = data[sourceArrayIndex++];
		}
		
		// second part - copy from start of the array
		for (int i = 0 ; sourceArrayIndex < offset + byteCount ; i++)
		{
			buffer[i] = data[sourceArrayIndex++];
		}
	}
	
	private static int nextIndex(int currentIndex)
	{
		if (currentIndex < capacity-1)
		{
			return currentIndex + 1;
		}
		return 0;
	}
	
	//sort the map tiles.. selection sort 
	private void sortTiles ()
	{
		// Sorts ascending by start, because compact() walks entries in buffer order.
		for (int i=0; i<entries.size(); i++)
		{
			// find unsorted smallest
			CacheEntry firstElement = (CacheEntry) entries.elementAt(i);
			CacheEntry sortedElement = null;
			int sortIndex = -1;
			
			for (int j=i+1; j<entries.size(); j++)
			{
				CacheEntry unsortedElement = (CacheEntry) entries.elementAt(j);
				if ( (sortedElement == null && unsortedElement.start < firstElement.start)
				  || (sortedElement != null && unsortedElement.start < sortedElement.start)
				   )
				{
					sortedElement = unsortedElement;
					sortIndex = j;
				}
			}
			
			if (sortedElement != null)
			{
				// there was a selected unsorted element that will now be sorted
				entries.setElementAt(sortedElement, i);
				entries.setElementAt(firstElement, sortIndex);
			}
		}
	}	
	
	/**
	 * The store is deleted first so the directory and byte records get ids 1 and 2, which
	 * loadFromRecordStore reads.
	 */
	public final void flushToRecordStore()
	{
		try
		{
			RecordStore.deleteRecordStore("MobileTrackut-MapData");
		}
		catch (Exception e) { }
		
		RecordStore rs = null;
		try
		{
		    rs = RecordStore.openRecordStore( "MobileTrackut-MapData", true );
		
			// If used bytes exceed three quarters of the store's free space, allocate() is called
			// only for the evictions it triggers; its block is not used.
			int compactThreshold = (rs.getSizeAvailable() * 3)/4;
			int totalUsedSize = capacity - freeSpace;
			if (totalUsedSize > compactThreshold)
			{
				// we need to reclaim more space
				// release tiles
				allocate(capacity - compactThreshold);	// this should evict enough tiles to gain the required capacity
				totalUsedSize = capacity - freeSpace;
			}
			
			compact(true);

			ByteArrayOutputStream btos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(btos);							
			dos.writeInt(entries.size());
			// With no entries this throws, the exception is logged and the store stays empty.
			CacheEntry firstEntry = (CacheEntry) entries.elementAt(0);
			int offset = firstEntry.start;
			for (int i=0; i<entries.size(); i++)
			{
				CacheEntry tileDir = (CacheEntry) entries.elementAt(i);
				dos.writeInt(tileDir.tileX);
				dos.writeInt(tileDir.tileY);
				dos.writeInt(tileDir.zoomLevel);
				dos.writeInt(tileDir.suffix);
				// Offsets are saved relative to the first entry, around the ring, so that the bytes
				// load at position 0.
				dos.writeInt((tileDir.start - offset + capacity) % capacity);
				dos.writeInt((tileDir.end - offset + capacity) % capacity);
				dos.writeFloat(tileDir.accessTime);
			}
			
			dos.writeInt(totalUsedSize);
			byte[] directory = btos.toByteArray();
			rs.addRecord(directory, 0, directory.length);
			dos.close();
			
			if (offset + totalUsedSize > capacity)
			{
				// the compacted tiles run past the end of the buffer and on from 0
				byte[] run = new byte[totalUsedSize];
				for (int i = 0; i < totalUsedSize; i++)
				{
					run[i] = buffer[(offset + i) % capacity];
				}
				rs.addRecord(run, 0, totalUsedSize);
			}
			else
			{
				rs.addRecord(buffer, offset, totalUsedSize);
			}
			System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:flushIntoRecordStore():Have written " + this.entries.size() + " map tiles into recordStore");
		}
		catch (Exception e)
		{
			System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:flushIntoRecordStore():Exception: "+e);
		}
		finally
		{
			try
			{
			    rs.closeRecordStore();
			}
			catch (Exception e)
			{
				System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:flushIntoRecordStore():Exception: "+e);
			}
		}
	
	}
	
	/**
	 * Loads record 1 as the directory and record 2 into the buffer at 0, leaving one free block
	 * after the used bytes. A missing store is created empty, so getRecord(1) throws and the cache
	 * starts empty.
	 */
	private void loadFromRecordStore()
	{
		RecordStore rs = null;
		try
		{
			try		// try to open
			{
				rs = RecordStore.openRecordStore("MobileTrackut-MapData", false);
			}
			catch (RecordStoreNotFoundException recordStoreNotFound)	// create an empty record store
			{
				rs = RecordStore.openRecordStore( "MobileTrackut-MapData", true );
			}
		
			byte[] dirBytes = rs.getRecord(1);
		
        	ByteArrayInputStream bais = new ByteArrayInputStream(dirBytes);
        	DataInputStream dis = new DataInputStream(bais);
        	
        	entries = new Vector();
        	int entryCount = dis.readInt();
        	for (int i=0; i<entryCount; i++)
        	{
        		int tileX = dis.readInt();
        		int tileY = dis.readInt();
        		int zoomLevel = dis.readInt();
        		int suffix = dis.readInt();
        		int start = dis.readInt();
        		int end = dis.readInt();
        		float accessTime = dis.readFloat();
        		// check of the accessCounter is bigger that the highest in current entries
        		if (accessCounter < accessTime)
        		{
        			// Raises accessCounter to the largest saved time, truncated (7.04 gives 7), so
        			// later reads rank above the loaded tiles.
        			accessCounter = (int) accessTime;
        		}
        		CacheEntry entry = new CacheEntry(tileX, tileY, zoomLevel, suffix, start, end, accessTime);
        		entries.addElement(entry);
        	}
        	int totalUsedSize = dis.readInt();
        	
        	freeSpace = capacity - totalUsedSize;
        	
        	dis.close();
        	bais.close();
	
			// A saved record larger than the current buffer throws here, and the cache starts
			// empty.
			rs.getRecord(2, buffer, 0);
			
			// define the free blocks
			freeBlocks.removeAllElements();
			IntRange freeBlock = new IntRange(totalUsedSize, capacity);
			freeBlocks.addElement(freeBlock);
			System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:loadFromRecordStore():Have loaded " + entryCount + " map tiles from recordStore");
		}
		catch (Exception e)
		{
			entries.removeAllElements();
			freeSpace = capacity;
			System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:loadFromRecordStore():Exception: "+e);
		}
		finally
		{
			try
			{
			    rs.closeRecordStore();
			}
			catch (Exception e)
			{
				System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:loadFromRecordStore():Exception: "+e);
			}
		}
	}
	/**
	 * Empties only the in-memory state. The record store keeps its data until the next flush.
	 */
	public final void clear(){
		entries.removeAllElements();
		freeBlocks.removeAllElements();
		IntRange freeBlock = new IntRange(0,capacity);
		freeBlocks.addElement(freeBlock);
		freeSpace = capacity;
		
	}
}
