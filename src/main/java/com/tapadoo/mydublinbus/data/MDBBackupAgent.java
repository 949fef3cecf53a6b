/*
 * Backs up and restores the user's saved stop screens through Android's key/value backup. onBackup
 * reads every screens row and hashes its fields. It writes a single Java-serialized entity only
 * when that hash differs from the one in the old state file, and then stores the new hash as
 * state. onRestore deserializes that entity, allowing only ScreenInformation, java.lang and
 * java.util classes and arrays of these or of primitives. It bulk-inserts the screens, mirrors
 * each one into the data layer and records the checksum of the resulting table as state.
 */
package com.tapadoo.mydublinbus.data;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.tapadoo.mydublinbus.helper.HashUtils;
import com.tapadoo.mydublinbus.lib.api.DataLayerHelper;
import com.tapadoo.mydublinbus.lib.api.room.dao.MyStop;
import com.tapadoo.mydublinbus.models.ScreenInformation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MDBBackupAgent extends BackupAgent
{
  @Override
  public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException
  {
    Timber.d("onBackup");

    List<ScreenInformation> backupData = getScreenInformationList();

    // Only back up when the data has changed
    String newChecksum = computeChecksum(backupData);
    String oldChecksum = null;

    // oldState can be null, as on a first backup. A missing or unreadable hash is treated as
    // changed data.
    if ( oldState != null )
    {
      FileInputStream instream = new FileInputStream( oldState.getFileDescriptor() );
      DataInputStream in = new DataInputStream( instream );
      try
      {
        oldChecksum = in.readUTF();
      }
      catch ( IOException e )
      {
        // Unable to read state file; treat as no previous state
      }
    }

    if(oldChecksum == null || !oldChecksum.equalsIgnoreCase(newChecksum))
    {
      ByteArrayOutputStream bufStream = new ByteArrayOutputStream(  );
      ObjectOutputStream outWriter = new ObjectOutputStream( bufStream );
      // Stream layout: an int count followed by that many objects. onRestore reads them back in
      // the same order.
      outWriter.writeInt( backupData.size() );
      for ( ScreenInformation info : backupData )
      {
        outWriter.writeObject( info );
      }

      // Flushing pushes the stream's buffered block data into bufStream before the bytes are
      // copied out.
      outWriter.flush();
      byte[] buffer = bufStream.toByteArray();
      int len = buffer.length;
      try{
        outWriter.close();
        bufStream.close();
      }
      catch(IOException ex)
      {
        Timber.d(ex.toString());
      }

      // This key must match the one onRestore checks, otherwise the entity is never restored.
      String key = "MDBSCREENBYTEDATA";
      data.writeEntityHeader( key,  len);
      data.writeEntityData( buffer, len);

      DataOutputStream outstream = new DataOutputStream( new FileOutputStream( newState.getFileDescriptor() ) );
      outstream.writeUTF( newChecksum );
      outstream.flush();
    }
  }

  /**
   * Concatenates order, name, stopId and filters for each row, in the _id order of
   * getScreenInformationList, and hashes the result. Changing any of these fields, or the row
   * order, changes the checksum.
   */
  private String computeChecksum(final List<ScreenInformation> backupData)
  {
    StringBuilder builder = new StringBuilder();
    for(ScreenInformation info : backupData)
    {
      builder.append(info.getOrder());
      builder.append(info.getScreenName());
      builder.append(info.getStopId());
      builder.append(info.getFilters());
    }
    return HashUtils.hash(builder.toString());

  }

  @Override
  public void onRestore( BackupDataInput data, int appVersionCode, ParcelFileDescriptor state) throws IOException
  {
    Timber.d("onRestore");

    while ( data.readNextHeader() )
    {
      String key = data.getKey();
      int dataSize = data.getDataSize();

      // Entities under any other key are not read here.
      if( key.equalsIgnoreCase("MDBSCREENBYTEDATA"))
      {
        byte[] bytes = new byte[dataSize];
        data.readEntityData( bytes, 0, dataSize );

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream in = new ObjectInputStream( bais )
        {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
          {
            // Rejecting a class name before it is resolved stops the stream from building any
            // object outside the allowed set.
            if (!isRestorableClass(desc.getName()))
            {
              throw new InvalidClassException(desc.getName(), "Unexpected class in backup data");
            }
            return super.resolveClass(desc);
          }
        };

        // This count comes from the stream and is the first value onBackup wrote.
        int count = in.readInt();
        List<ScreenInformation> readData = new ArrayList<ScreenInformation>(count);
        while ( count > 0 )
        {
          try
          {
            Object o = in.readObject();
            // Objects of any other type still use up one of the counted slots but are dropped.
            if(o instanceof ScreenInformation)
              readData.add((ScreenInformation) o);
            --count;
          }
          catch ( ClassNotFoundException e )
          {
            Timber.e(e, "Unable to restore backup, unknown class");
            Crashlytics.logException(e);
            break;
          }
          catch ( IOException e )
          {
            // Malformed data; just skip the rest of it
            break;
          }
        }

        //Restore the backup:
        if(readData.size() > 0)
        {
          ContentValues[] values = new ContentValues[readData.size()];
          for ( int i = 0, N = readData.size(); i < N; ++i )
          {
            ScreenInformation info = readData.get( i );
            values[i] = new ContentValues();
            values[i].put("stopId", info.getStopId());
            values[i].put("screenName", info.getScreenName());
            values[i].put("screenOrder",info.getOrder());

            // Filters are stored as one comma-joined string, for example ["16","46A"] becomes
            // "16,46A". An empty list stays "".
            String filters = "";
            if(info.getFilters().size() > 0)
            {
              filters = TextUtils.join(",", info.getFilters());
            }
            values[i].put("filters",filters);

            // Store the stop in the data layer
            MyStop myStop = new MyStop(String.valueOf(info.getStopId()), info.getScreenName(), filters, info.getOrder());
            // Each screen is written to the data layer inside the loop, before the single bulk
            // insert below.
            DataLayerHelper.putMyBusStop(getApplicationContext(), myStop);
          }

          ContentResolver resolver = getContentResolver();
          resolver.bulkInsert(MyDublinBusContract.Screens.contentUri,values);
        }
      }
    }

    // The state is computed from the table after the restore, so the next onBackup compares
    // against what is actually stored.
    String newChecksum = computeChecksum(getScreenInformationList());
    DataOutputStream outstream = new DataOutputStream( new FileOutputStream( state.getFileDescriptor() ) );
    outstream.writeUTF( newChecksum );
    outstream.flush();
  }

  /**
   * Array names are unwrapped to their element type, for example "[[Ljava.lang.String;" is checked
   * as "java.lang.String". An array of primitives such as "[I" leaves a one-letter code and is
   * allowed.
   */
  private static boolean isRestorableClass(String name)
  {
    String className = name;
    if (className.startsWith("["))
    {
      while (className.startsWith("["))
      {
        className = className.substring(1);
      }
      if (className.startsWith("L") && className.endsWith(";"))
      {
        className = className.substring(1, className.length() - 1);
      }
      else
      {
        return className.length() == 1;
      }
    }
    return className.equals(ScreenInformation.class.getName())
        || className.startsWith("java.lang.")
        || className.startsWith("java.util.");
  }

  private List<ScreenInformation> getScreenInformationList()
  {
    ArrayList<ScreenInformation> infos = new ArrayList<>();
    // Rows are sorted by _id so the checksum is stable between runs.
    Cursor cursor = getContentResolver().query(MyDublinBusContract.Screens.contentUri, MyDublinBusContract.Screens.columns, null, null, "_id");
    if(null != cursor)
    {
      while(cursor.moveToNext())
      {
        infos.add(ScreenInformation.fromCursor(cursor));
      }
      cursor.close();
    }
    return infos;
  }
}
