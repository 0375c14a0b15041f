/*
 * Extracts shutter, aperture and ISO strings from the EXIF metadata of a JPEG held in a byte
 * array. loadPicture fills the m-fields and uses the last* values for any of the three that stay
 * null. It returns true only when all three are known, trimming each to its first
 * whitespace-separated token. Any exception is printed and gives false.
 */
package com.quarivel.lightmeter;

import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PictureParse {
	/**
	 * The last* fields are initialized from the m-fields at construction, so they all start as
	 * null.
	 */
	public String mShutter = null, mISO = null, mF = null, mCamera = null, mMake = null, lastShutter=mShutter, lastISO=mISO, lastF=mF;
	
	public PictureParse() {
		super();

	}

	public boolean loadPicture(byte[] b) {

        try {

            Metadata metadata = JpegMetadataReader.readMetadata(new ByteArrayInputStream(b));
            // getFirstDirectoryOfType returns null when the JPEG lacks that directory. The next
            // getString call then throws, and the catch-all returns false.
            Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);

            mCamera = directory.getString(ExifIFD0Directory.TAG_MODEL);

            mMake = directory.getString(ExifIFD0Directory.TAG_MAKE);

            directory = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);

            mISO = directory.getString(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT);
            // These two models get a fixed f-number instead of the EXIF value.
            if("Nexus 4".equals(mCamera)){
                mF = "3";
            }else if("BlackBerry PlayBook".equals(mCamera)){
                mF = "2.8";
            }else {
                mF = directory.getString(ExifSubIFDDirectory.TAG_FNUMBER);
            }
            if(mF==null){
                //no idea, just set it to something standard and arbitrary
                mF="2.4";
            }
			if(directory.containsTag(ExifSubIFDDirectory.TAG_SHUTTER_SPEED)){
				// The shutter speed tag is an APEX value, and exposure is 2^-value seconds. So 6.0
				// gives 2^6 = 64 and "1/64". The cast truncates, so 6.9 gives 119.
				int sec = (int) Math.pow(2, directory.getFloat(ExifSubIFDDirectory.TAG_SHUTTER_SPEED));
				mShutter = "1/"+sec;
			}
			// When present, exposure time overrides the APEX-derived value.
			if(directory.containsTag(ExifSubIFDDirectory.TAG_EXPOSURE_TIME)){
				mShutter = directory.getString(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
            }

            if(mISO==null){
                mISO = lastISO;
            }
            if(mF==null){
                mF = lastF;
            }
            if(mShutter==null) {
                mShutter = lastShutter;
            }
            // The last* fields are updated on every call that reaches here, not only on successful
            // ones.
            lastISO = mISO;
            lastF = mF;
            lastShutter = mShutter;
            if((mShutter!=null)&(mF!=null)&(mISO!=null)){
                // Only the first token is kept; for example, "1/60 sec" becomes "1/60".
                mShutter = mShutter.split("\\s+")[0];
                mF = mF.split("\\s+")[0];
                mISO = mISO.split("\\s+")[0];
                return true;
            }

        } catch(IOException ex) {
            ex.printStackTrace();
        }catch(NumberFormatException e){
            e.printStackTrace();
        }catch (ImageProcessingException e) {
			e.printStackTrace();
		} catch (MetadataException e) {
			e.printStackTrace();
		}catch (Exception e){
            e.printStackTrace();
        }
        return false;
	}
}
