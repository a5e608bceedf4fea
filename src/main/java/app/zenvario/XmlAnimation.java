/*
 * Reads animation elements from XML, resolving frame labels against frames that were already
 * parsed, and stores copies of the frame and duration arrays. Durations are either a single shared
 * value or one per frame; setDurations also sets the delay to the total play time.
 * encodeAnimations packs an array of animations into one flat int array for sprite data.
 * readFromXml must leave frames set before durations, because the total time depends on the frame
 * count.
 */
package app.zenvario;

import app.animation.AnimationBase;
import app.util.ArrayUtil;
import app.collection.EntityList;
import app.lookup.IdSplitter;
import app.lookup.LabelSearch;
import app.text2.Tokenizer;
import app.util.Supplier;
import app.xml.XmlData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnimation extends AnimationBase
{
	/**
	 * Given to XmlData.readList so that it creates one empty animation per element.
	 */
	private static final Supplier factory = new XmlAnimationFactory();
	private XmlFrame[] frames;
	/**
	 * Length 1 means one duration shared by all frames, and a length equal to the frame count
	 * means per-frame durations; getDuration and hasPerFrameDurations depend on this.
	 */
	private int[] durations;

	public static EntityList readAnimations(XmlPullParser xmlPullParser, XmlFrame[] frameArray) throws IOException, XmlPullParserException
	{
		// Reads "animation" elements inside "animations"; frameArray reaches each readFromXml as
		// its obj argument.
		return XmlData.readList(xmlPullParser, factory, "animations", "animation", frameArray, 32, 11);
	}

	/**
	 * Layout: data[0] holds the count and data[1..n] the start offset of each record. A record has
	 * 6 header ints (two id parts, repeat mode, delay, frame count, then either the shared
	 * duration or -2), followed by a frame index per frame, or an index and duration pair when
	 * durations are per frame. For example, 3 frames with a shared duration and 2 frames with
	 * their own durations give a size of 3+9+10=22, with offsets 3 and 12.
	 */
	public static int[] encodeAnimations(XmlAnimation[] animationArray)
	{
		// Calculate total size
		int length = animationArray.length;
		int totalSize = (length + 1);

		for (int i = 0; i < length; i++)
		{
			XmlAnimation animation = animationArray[i];
			int frameCount = animation.getFrameCount();

			totalSize += (6 + frameCount);
			if (animation.hasPerFrameDurations())
			{
				totalSize += frameCount;
			}
		}

		// Build encoded data
		int[] data = new int[totalSize];
		data[0] = length;
		int offset = length + 1;

		for (int i = 0; i < length; i++)
		{
			XmlAnimation animation = animationArray[i];

			// Record the starting position of the animation data
			data[i + 1] = offset;

			// Encode the ID
			int id = animation.getId();
			data[offset + 0] = IdSplitter.firstPart(id);
			data[offset + 1] = IdSplitter.secondPart(id);

			// Encode other data
			data[offset + 2] = animation.getRepeatMode();
			data[offset + 3] = animation.getDelay();

			int frameCount = animation.getFrameCount();
			data[offset + 4] = frameCount;

			boolean perFrameDurations = animation.hasPerFrameDurations();
			if (perFrameDurations)
			{
				// -2 marks that a duration follows each frame index.
				data[offset + 5] = -2;
			}
			else
			{
				data[offset + 5] = animation.getDuration(0);
			}

			// Index for frame references
			int index = offset + 6;
			int incr = perFrameDurations ? 2 : 1;

			// Encode frame references and durations
			for (int j = 0; j < frameCount; j++)
			{
				XmlFrame frame = animation.getFrame(j);

				data[index + 0] = frame.getIndex();

				if (perFrameDurations)
				{
					data[index + 1] = animation.getDuration(j);
				}

				index += incr;
			}

			// Update offset for next animation
			offset += (6 + frameCount * incr);
		}

		return data;
	}

	/**
	 * With a shared duration the total is the duration times the frame count, for example 100 × 4
	 * = 400; otherwise it is the sum. frames must already be set.
	 */
	private int computeTotalDuration() {
		int frameCnt = this.frames.length;

		if (this.durations.length == 1) {
			return this.durations[0] * frameCnt;
		}

		return ArrayUtil.sum(this.durations, 0, this.durations.length);
	}

	public XmlAnimation() {
	}

	/**
	 * obj must be an XmlFrame[]. Attributes go to handleAttribute first; of the rest only frames,
	 * frameLabelStart, nFrames and frameDuration are accepted, and any other attribute throws.
	 */
	@Override
	public void readFromXml(XmlPullParser xmlPullParser, Object obj)
	{
		XmlFrame[] frameArray = (XmlFrame[])obj;
		int frameTotal = xmlPullParser.getAttributeCount();
		int[] tmpDurations = null;
		boolean[] missingDurations = null;
		XmlFrame[] strFrames = null;
		String strLabelStart = null;
		int nFrames = 0;
		int tmpDuration = 0;
		for (int i = 0; i < frameTotal; i++)
		{
			String strName = xmlPullParser.getAttributeName(i);
			String strValue = xmlPullParser.getAttributeValue(i);
			if (!handleAttribute(strName, strValue))
			{
				if (strName.compareTo("frames") == 0)
				{
					// A single '-' anywhere switches the whole list to per-frame durations. For
					// "a-80,b", frame a gets 80 and b is flagged to take frameDuration later.
					boolean useIndividualFrameDurations = strValue.indexOf('-') != -1;
					String[] sFrameLabels = new Tokenizer(strValue, ',').getTokens();
					strFrames = new XmlFrame[sFrameLabels.length];

					if (useIndividualFrameDurations)
					{
						tmpDurations = new int[sFrameLabels.length];
						missingDurations = new boolean[sFrameLabels.length];
					}

					for (int j = 0; j < sFrameLabels.length; j++)
					{
						String strFrameName = sFrameLabels[j];

						if (useIndividualFrameDurations)
						{
							int index = strFrameName.indexOf('-');

							if (index != -1)
							{
								// Text after the '-' that is not a number makes parseInt throw
								// NumberFormatException.
								tmpDurations[j] = Integer.parseInt(strFrameName.substring(index+1));
								strFrameName = strFrameName.substring(0, index);
							}
							else
							{
								missingDurations[j] = true;
							}
						}

						// Find the corresponding data frame
						int iFrame = LabelSearch.findInArray(frameArray, strFrameName, 0);
						if (iFrame == -1)
						{
							throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid frame label - " + strFrameName);
						}
						else
						{
							strFrames[j] = frameArray[iFrame];
						}
					}

					continue;
				}

				if (strName.compareTo("frameLabelStart") == 0)
				{
					strLabelStart = strValue;
					continue;
				}

				if (strName.compareTo("nFrames") == 0)
				{
					nFrames = Integer.parseInt(strValue);
					continue;
				}

				if (strName.compareTo("frameDuration") == 0)
				{
					tmpDuration = Integer.parseInt(strValue);
					continue;
				}

				throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid attribute in XML: " + strName);
			}
		}

		// Each frame flagged as missing gets the global frameDuration; a missing or zero global
		// value throws.
		if (missingDurations != null)
		{
			for (int j = 0; j < missingDurations.length; j++)
			{
				if (missingDurations[j])
				{
					if (tmpDuration == 0)
					{
						throw new IllegalArgumentException( "XmlDataAnimation.read(): Unspecified individual frame duration with no global setting to fall back on!");
					}
					tmpDurations[j] = tmpDuration;
				}
			}
		}

		// With no per-frame list the global frameDuration is required and becomes the single
		// shared entry.
		if (tmpDurations == null)
		{
			if (tmpDuration == 0)
			{
				throw new IllegalArgumentException("XmlDataAnimation.read(): No frame duration specified!");
			}

			tmpDurations = new int[1]; // interpreted as duration for all frames
			tmpDurations[0] = tmpDuration;
		}

		// An explicit frame list wins over the range form; nFrames only checks the count here, and
		// only when it is positive.
		if (strFrames != null)
		{
			// The user can optionally put the total # of frames for sanity checking purposes
			if (nFrames > 0 && strFrames.length != nFrames)
			{
				throw new IllegalArgumentException("XmlDataAnimation.read(): Individual frame total and specified number of frames do not match!");
			}
		}
		else if (strLabelStart == null || nFrames <= 0)
		{
			throw new IllegalArgumentException("XmlDataAnimation.read(): strFrameLabelStart=" + strLabelStart + " nFrames=" + nFrames);
		}
		else
		{
			if (strFrames == null)
			{
				strFrames = new XmlFrame[nFrames];

				// Labels are the base followed by consecutive numbers: with a base "run", a start
				// of 3 and nFrames 3, the labels are run3, run4 and run5.
				String strFrameBase = XmlData.getLabelBase(strLabelStart);
				int iBegin = XmlData.getLabelNumber(strLabelStart, strFrameBase);

				for (int i = 0; i < nFrames; i++)
				{
					String strFrameName = strFrameBase + (iBegin + i);

					int iFrame = LabelSearch.findInArray(frameArray, strFrameName, 0);
					if (iFrame == -1) {
						throw new IllegalArgumentException("XmlDataAnimation.read(): Invalid frame label - " + strFrameName);
					}

					strFrames[i] = frameArray[iFrame];
				}
			}
		}

		// Frames are set before durations because setDurations computes the delay from the frame
		// count.
		setFrames(strFrames);
		setDurations(tmpDurations);
	}

	public XmlFrame getFrame(int i)
	{
		return this.frames[i];
	}

	public int getDuration(int i)
	{
		if (this.frames.length == this.durations.length)
		{
			return this.durations[i];
		}
		else
		{
			return this.durations[0];
		}
	}

	public int getFrameCount() {
		return this.frames.length;
	}

	public boolean hasPerFrameDurations() {
		return this.frames.length == this.durations.length;
	}

	/**
	 * Copies the input, so later changes to the caller's array have no effect; the delay is then
	 * recomputed.
	 */
	public void setDurations(int[] durationArray) {
		this.durations = new int[durationArray.length];
		System.arraycopy(durationArray, 0, this.durations, 0, this.durations.length);
		setDelay(computeTotalDuration());
	}

	public void setFrames(XmlFrame[] frameArray) {
		this.frames = new XmlFrame[frameArray.length];
		System.arraycopy(frameArray, 0, this.frames, 0, this.frames.length);
	}
}
