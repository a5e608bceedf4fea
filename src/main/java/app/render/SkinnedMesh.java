/*
 * Skins a mesh on the CPU against the bones found under its skeleton, which is held as child 0.
 * Setting the skeleton or the morph data sets bit 512 of flag word 3. The next queryEffectDepth
 * then runs buildSkinData, which collects the bones and builds per-vertex influence slots with
 * normalized weights. It adds those slots as vertex attributes 6 and 7 and stores one
 * pre-transformed position per used slot. Every query after that renders the skeleton tree and
 * blends those positions through each bone's secondaryMatrix and weight into the position buffer,
 * then writes it to the position array. Static scratch objects are shared by all instances.
 */
package app.render;

import java.io.DataInput;
import java.io.IOException;
import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.MatrixStack;
import app.geom.ScaleTransform;
import app.geom.Transform;
import app.loader.AbstractBinaryLoader;
import app.log.Diagnostics;
import app.scene3.DirtyFlags;
import app.scene3.Stage;
import app.vecmath.Vector3;
import app.util.ArrayUtil;
import app.collection.EntityList;
import app.arrays.ArrayFactory;

public class SkinnedMesh extends MorphMesh
{
   /**
    * Shared collector that buildSkinData clears and refills on each rebuild.
    */
   private static final EntityList boneList = new EntityList(8, 8);
   /**
    * tmpTransform holds the inverse morph used during a query, and skinTransform the index
    * transform set during a rebuild.
    */
   private static final ScaleTransform tmpTransform = new ScaleTransform();
   private static final ScaleTransform skinTransform = new ScaleTransform();
   private static final BaseTransform tmpMatrix = new Matrix4();
   private static final Vector3 tmpVector = new Vector3();
   /**
    * Private copy of the collected bones, in the same order as boneInfluences.
    */
   private Node3D[] bones;
   /**
    * Each bone's IndexBuffer, indexed by the byte values stored in boneIndices.
    */
   private IndexBuffer[] boneInfluences;
   /**
    * maxInfluences bytes per vertex holding a bone number, or 127 for an unused slot.
    */
   private byte[] boneIndices;
   /**
    * Normalized weights in the same slot layout as boneIndices, stored as an array of the output
    * type.
    */
   private Object outputData;
   /**
    * Position buffer that each query overwrites with blended positions and writes back to the
    * position array.
    */
   private Object sourceData;
   private VertexBuffer meshData;
   /**
    * Three values per used slot: the vertex transformed by that bone's primary matrix, and by the
    * morph first if there is one.
    */
   private Object skinnedPositions;

   /**
    * The copy gets its own writable mesh buffer and its own array of skinned positions.
    */
   protected SkinnedMesh(SkinnedMesh copy)
   {
      super(copy);
      this.meshData = VertexBuffer.getWritable(copy.meshData, true);
      this.skinnedPositions = ArrayUtil.copyArray(copy.skinnedPositions, this.skinnedPositions);
   }

   public SkinnedMesh(Stage stage, int genType, int partCount)
   {
      this(stage, genType, partCount, 1, 0, (SortGroup)null);
   }

   /**
    * setSkeleton sets bit 512, so the first queryEffectDepth builds the skin data.
    */
   public SkinnedMesh(Stage stage, int genType, int partCount, int meshCount, int meshType,
      SortGroup skeleton)
   {
      super(stage, genType, partCount, meshCount, meshType);
      this.initDefaults();
      this.setSkeleton(skeleton);
   }

   /**
    * Counts the used slots first so the output can be sized exactly, then writes one transformed
    * vertex per used slot.
    */
   private static Object skinVertices(Object rawPositions, int dataType, ScaleTransform morphTransform,
      int elementCount, int influenceCount, IndexBuffer[] infBuffers, byte[] influenceIndices)
   {
      int vertexCount = ArrayUtil.length(rawPositions) / elementCount;
      int influencesUsed = 0;
      int inputOffset = 0;

      // For 2 vertices with 2 slots each and indices [0, 127, 1, 2], three slots are used, so with
      // 3 components the output holds 9 values.
      for (int vertexIdx = 0; vertexIdx < vertexCount; inputOffset += influenceCount)
      {
         for (int weightIdx = 0; weightIdx < influenceCount; ++weightIdx)
         {
            if (influenceIndices[inputOffset + weightIdx] != 127)
            {
               ++influencesUsed;
            }
         }

         ++vertexIdx;
      }

      float[] floatOutput = null;
      int[] intOutput = null;
      int totalSize = influencesUsed * elementCount;

      if (dataType == 66)
      {
         intOutput = new int[totalSize];
      }
      else
      {
         floatOutput = new float[totalSize];
      }

      int readOffset = 0;
      inputOffset = 0;
      int writeOffset = 0;

      // One transformed copy of the vertex per used influence slot
      for (int vertexIdx = 0; vertexIdx < vertexCount; ++vertexIdx)
      {
         for (int weightIdx = 0; weightIdx < influenceCount; ++weightIdx)
         {
            byte influenceIdx = influenceIndices[inputOffset + weightIdx];

            if (influenceIdx != 127)
            {
               // readOffset advances once per vertex and writeOffset once per used slot, so a
               // vertex with two bones yields two consecutive copies.
               Transform matrix = infBuffers[influenceIdx].getPrimaryMatrix();
               Vector3 outputVec = SkinnedMesh.tmpVector;
               outputVec.readFrom((float[])rawPositions, readOffset);

               if (morphTransform != null)
               {
                  morphTransform.getTranslation(outputVec, 1);
               }

               matrix.getTranslation(outputVec, 1);
               outputVec.toArray(floatOutput, writeOffset);
               writeOffset += elementCount;
            }
         }

         inputOffset += influenceCount;
         readOffset += elementCount;
      }

      if (intOutput != null)
      {
         return intOutput;
      }
      else
      {
         return floatOutput;
      }
   }

   /**
    * Rebuilds all skinning data from the current skeleton and mesh, then flags the skeleton
    * through DirtyFlags.
    */
   private void buildSkinData()
   {
      // Clearing bit 512 first means a rebuild is not requested again during this pass.
      this.clearDirty(3, 512);
      EntityList boneCollector = boneList;
      boneCollector.clear();
      SortGroup skeleton = this.getSkeleton();
      int boneCount = collectBones(skeleton, boneCollector);
      Node3D[] bones = new Node3D[boneCount];
      boneCollector.toArray(bones);
      // This must run before initBoneInfluences, which reads the boneInfluences array that
      // setBones fills.
      this.setBones(bones);
      VertexBuffer meshData = this.getMeshData();
      VertexArray posArray = meshData.getFirstAttribute();
      int vertCount = posArray.getElementCount();
      short posType = posArray.dataType;
      int maxInfluences = posType == 66 ? 2 : posArray.getRenderer().getConfig()
         .getInt("maxTransformsPerVertex");

      // With a configured limit of 4 and only 3 bones, each vertex gets 3 slots, so elementCount
      // is three times the vertex count.
      if (boneCount < maxInfluences)
      {
         maxInfluences = boneCount;
      }

      int elementCount = vertCount * maxInfluences;
      int outputType;

      if (posType == 4)
      {
         outputType = 4;
      }
      else
      {
         outputType = 66;
      }

      RenderPipeline pipeline = this.getEnvironment();
      this.boneIndices = new byte[elementCount];
      this.outputData = ArrayFactory.create(outputType, elementCount);
      initBoneInfluences(this.boneInfluences, maxInfluences, vertCount,
         this.boneIndices, this.outputData, outputType);

      if (outputType == 66)
      {
         ArrayUtil.fillInts((int[])this.outputData, 8, 0, elementCount);
      }

      String meshName = this.getName();
      VertexArray indexArray = pipeline.createVertexArray(6, 0, maxInfluences,
         vertCount, meshName);
      VertexArray weightArray = pipeline.createVertexArray(7, outputType, maxInfluences,
         vertCount, meshName);
      indexArray.writeBytes(0, this.boneIndices, 0, vertCount);
      weightArray.writeData(0, this.outputData, 0, vertCount, outputType);
      meshData.addAttribute(6, indexArray);
      meshData.addAttribute(7, weightArray);
      short componentCount = posArray.componentCount;
      ScaleTransform animTransform = this.getMorphData().getIndexBuffer();

      // An identity morph counts as none, so skinVertices skips that step.
      if (animTransform != null && animTransform.isIdentity())
      {
         animTransform = null;
      }

      this.sourceData = posArray.createBuffer();
      this.skinnedPositions = skinVertices(this.sourceData, posType, animTransform, componentCount,
         maxInfluences, this.boneInfluences, this.boneIndices);

      // Type 66 positions get the morph transform with its scale doubled, matching the doubling
      // queryEffectDepth applies to the inverse.
      if (posType == 66)
      {
         ScaleTransform indices = skinTransform;

         if (animTransform == null)
         {
            indices.reset();
         }
         else
         {
            indices.applyTransform(animTransform);
         }

         indices.setUniformScale2(indices.getUniformScale() * 2.0F);
         meshData.setIndices(indices);
      }
      else if (!this.isDirty(3, 1024))
      {
         meshData.setIndices((ScaleTransform)null);
      }

      DirtyFlags.propagateFlags(skeleton, 3, 256, 3, 128);
      DirtyFlags.propagateFlags(skeleton, 0, 1024, 0, 2048);
   }

   /**
    * Rebuilds each vertex from its used slots by transforming the pre-skinned copy with the bone's
    * secondaryMatrix and weighting it, writing x, y and z into the first three values of each
    * outputStride block.
    */
   private static void blendVertexData(float[] skinnedPos, float[] outputPos, int vertexCount,
      int outputStride, int influenceCount, IndexBuffer[] boneInf, byte[] influenceIndices,
      float[] weights)
   {
      int outputOffset = 0;
      int influenceOffset = 0;
      int skinnedOffset = 0;

      for (int vertexIdx = 0; vertexIdx < vertexCount; outputOffset += outputStride)
      {
         for (int weightIdx = 0; weightIdx < influenceCount; ++weightIdx)
         {
            int weightArrayIdx = influenceOffset + weightIdx;
            byte influenceIdx = influenceIndices[weightArrayIdx];

            if (influenceIdx != 127)
            {
               float posX = skinnedPos[skinnedOffset++];
               float posY = skinnedPos[skinnedOffset++];
               float posZ = skinnedPos[skinnedOffset++];
               Transform matrix = boneInf[influenceIdx].secondaryMatrix;
               Vector3 outputVec = tmpVector;
               outputVec.x = posX;
               outputVec.y = posY;
               outputVec.z = posZ;
               matrix.getTranslation(outputVec, 1);
               // With weights 0.75 and 0.25 and transformed points (4, 0, 0) and (0, 8, 0), the
               // vertex becomes (3, 2, 0).
               float weight = weights[weightArrayIdx];

               // The first slot overwrites, later slots accumulate
               if (weight == 1.0F)
               {
                  outputPos[outputOffset++] = outputVec.x;
                  outputPos[outputOffset++] = outputVec.y;
                  outputPos[outputOffset++] = outputVec.z;
               }
               else if (weightIdx == 0)
               {
                  outputPos[outputOffset++] = weight * outputVec.x;
                  outputPos[outputOffset++] = weight * outputVec.y;
                  outputPos[outputOffset++] = weight * outputVec.z;
               }
               else
               {
                  outputPos[outputOffset++] += weight * outputVec.x;
                  outputPos[outputOffset++] += weight * outputVec.y;
                  outputPos[outputOffset++] += weight * outputVec.z;
               }

               // Rewinds so every slot of a vertex writes to the same three values.
               outputOffset -= 3;
            }
         }

         influenceOffset += influenceCount;
         ++vertexIdx;
      }
   }

   /**
    * Keeps only the nodes under the skeleton that carry an IndexBuffer outline, so setBones can
    * use each bone's outline directly.
    */
   private static int collectBones(SortGroup skeleton, EntityList collector)
   {
      DirtyFlags.collectNodes(skeleton, -2, -2, collector);

      // Walking backwards lets removeAt run without skipping the entry that moves into the freed
      // index.
      for (int idx = collector.size() - 1; idx >= 0; --idx)
      {
         Node3D node = (Node3D)collector.get(idx);

         if (node.getOutline() == null)
         {
            collector.removeAt(idx);
         }
      }

      return collector.size();
   }

   /**
    * Calls the parent's getActiveData, because this class's override would otherwise call back
    * into this method.
    */
   private final VertexBuffer getMeshData()
   {
      if (this.meshData == null)
      {
         this.meshData = VertexBuffer.ensureFormat(super.getActiveData(), 4);
      }

      return this.meshData;
   }

   /**
    * Merges the bones' per-vertex entries into slots ordered by weight, marks empty slots with
    * 127, and then normalizes each vertex's weights into outputData.
    */
   private static void initBoneInfluences(IndexBuffer[] boneInfluences, int influenceCount,
      int vertexCount, byte[] boneIndices, Object outputData, int outputType)
   {
      int boneCount = boneInfluences.length;
      int[] offsetArray = new int[boneCount];
      int arrayLen = vertexCount * influenceCount;
      int[] tempWeights = new int[arrayLen];
      // 127 marks an unused influence slot
      ArrayUtil.fillBytes(boneIndices, (byte)127, 0, boneIndices.length);
      int vertexBase = 0;

      for (int vertexIdx = 0; vertexIdx < vertexCount; vertexBase += influenceCount)
      {
         for (int boneIdx = 0; boneIdx < boneCount; ++boneIdx)
         {
            IndexBuffer boneInfluence = boneInfluences[boneIdx];
            short[] indices = boneInfluence.getIndices();
            int[] weights = boneInfluence.getOrder();
            // Each bone keeps a cursor into its own entries, which advances only on a match, so
            // those entries have to list vertices in ascending order.
            int readIdx = offsetArray[boneIdx];

            if (readIdx < indices.length && indices[readIdx] == vertexIdx)
            {
               int weight = weights[readIdx];

               // A zero weight aborts the build with an IllegalStateException.
               if (weight == 0)
               {
                  throw new IllegalStateException(
                     "SkeletonMeshJMES.initBoneInfluencesFromRaw(): Zero weight detected!");
               }

               // Insert so that each vertex's slots stay sorted by descending weight
               for (int idx = influenceCount - 1; idx >= 0; --idx)
               {
                  // With slot weights [5, 2, 0] and a new weight of 3, the check stops at idx 1
                  // because 5 > 3, so the bone goes into slot 1; an equal weight goes before
                  // existing ones.
                  if (idx == 0 || tempWeights[vertexBase + idx - 1] > weight)
                  {
                     int writePos = vertexBase + idx;
                     int shift = influenceCount - idx - 1;
                     ArrayUtil.setByte(boneIndices, writePos, shift, (byte)boneIdx);
                     ArrayUtil.setInt(tempWeights, writePos, shift, weight);
                     break;
                  }
               }

               offsetArray[boneIdx]++;
            }
         }

         ++vertexIdx;
      }

      float[] indexByte = new float[arrayLen];
      vertexBase = 0;

      // Normalize the raw weights of each vertex to sum to 1
      for (int vertexIdx = 0; vertexIdx < vertexCount; vertexBase += influenceCount)
      {
         float blendSum = 0.0F;

         for (int influenceIdx = 0; influenceIdx < influenceCount; ++influenceIdx)
         {
            int infIdx = vertexBase + influenceIdx;

            if (boneIndices[infIdx] != 127)
            {
               blendSum += (float)tempWeights[infIdx];
            }
         }

         for (int infIdx = 0; infIdx < influenceCount; ++infIdx)
         {
            int slot = vertexBase + infIdx;

            if (boneIndices[slot] != 127)
            {
               int rawWeight = tempWeights[slot];
               // Raw weights 3 and 1 give a sum of 4 and stored weights of 0.75 and 0.25.
               indexByte[slot] = (float)rawWeight / blendSum;
            }
         }

         ++vertexIdx;
      }

      ArrayUtil.scatterFloats(indexByte, 0, 4, outputData, 0, outputType, arrayLen,
         StereoUtil.bufferPoolC);
   }

   /**
    * Bit 1024 of word 3 decides whether queries apply the inverse morph and whether a rebuild
    * keeps the mesh's index transform.
    */
   private void initDefaults()
   {
      this.setFlag(1, false);
      this.setDirty(3, 1024);
   }

   @Override
   public Object copy()
   {
      return new SkinnedMesh(this);
   }

   /**
    * Any caller of the active data gets the skinned mesh buffer.
    */
   @Override
   protected final VertexBuffer getActiveData()
   {
      return this.getMeshData();
   }

   /**
    * New morph data changes the source positions, so the skin data is rebuilt on the next query.
    */
   @Override
   public void setMorphData(VertexBuffer morphVertexData)
   {
      super.setMorphData(morphVertexData);
      this.setDirty(3, 512);
   }

   /**
    * Creates the bone's IndexBuffer the first time, so a bone only counts as an influence after at
    * least one call.
    */
   public void addInfluence(Node3D bone, int numberA, int vectorOrMeshA, int numberB)
   {
      IndexBuffer indexBuffer = bone.getOutline();

      if (indexBuffer == null)
      {
         indexBuffer = new IndexBuffer();
         bone.setOutline(indexBuffer);
      }

      indexBuffer.appendEntries(numberA, vectorOrMeshA, numberB);
   }

   /**
    * The skeleton is whatever sits at child index 0, which setSkeleton inserts there.
    */
   public final SortGroup getSkeleton()
   {
      return (SortGroup)this.getChildAt(0);
   }

   /**
    * Rebuilds the skin data if requested, then runs a blend pass unless the parent returned
    * Integer.MAX_VALUE or there are no bones.
    */
   @Override
   protected int queryEffectDepth(int updateFlags)
   {
      if (this.isDirty(3, 512))
      {
         this.buildSkinData();
      }

      int state = super.queryEffectDepth(updateFlags);

      if (state != 2147483647 && this.boneInfluences != null && this.boneInfluences.length > 0)
      {
         Node3D skeletonNode = this.getSkeleton();
         VertexBuffer meshVertexData = this.getMeshData();
         VertexArray posArray = meshVertexData.getFirstAttribute();
         VertexArray boneIndexArray = meshVertexData.getAttribute(6);
         Object posData = this.sourceData;
         int vertexCount = posArray.getElementCount();
         short posType = posArray.dataType;
         int componentCount = posArray.componentCount;
         int boneComponentCount = boneIndexArray.componentCount;
         MatrixStack renderStack = Node3D.getRenderPool();
         renderStack.reset();
         ScaleTransform usedMorph = null;
         ScaleTransform morph;

         if (this.isDirty(3, 1024))
         {
            morph = this.getMorphData().getIndexBuffer();

            if (morph != null)
            {
               usedMorph = tmpTransform;
            }
         }
         else
         {
            morph = null;
         }

         // Builds the inverse of the morph: a scale of 0.5 becomes 2, or 1 for type 66 where the
         // scale is doubled first, with the translation negated.
         if (usedMorph != null)
         {
            float scale = morph.scale;
            scale = posType == 66 ? scale * 2.0F : scale;
            usedMorph.setUniformScale2(1.0F / scale);
            usedMorph.translate(1, -morph.tx, -morph.ty, -morph.tz);
         }

         // Renders the skeleton tree with that inverse before the blend reads each bone's
         // secondaryMatrix.
         skeletonNode.renderTree(renderStack, usedMorph);
         float[] sourcePositions;

         // Type 66 positions report an unimplemented operation through Diagnostics instead of
         // blending.
         if (posType == 66)
         {
            Diagnostics.failUnimplemented("SkeletonMeshJMES.", "animate");
         }
         else
         {
            sourcePositions = (float[])this.skinnedPositions;
            float[] dest = (float[])posData;
            blendVertexData(sourcePositions, dest, vertexCount, componentCount, boneComponentCount,
               this.boneInfluences, this.boneIndices, (float[])this.outputData);
         }

         // Writes every element of the blended buffer back to the position array and marks the
         // mesh dirty.
         posArray.writeData(0, posData, 0, posArray.getElementCount(), posType);
         this.markDirty();
      }

      return state;
   }

   /**
    * The skeleton itself counts as under the skeleton.
    */
   public final boolean isUnderSkeleton(Node3D node)
   {
      SortGroup skeleton = this.getSkeleton();
      return node == skeleton ? true : DirtyFlags.isDescendantOf(node, skeleton);
   }

   /**
    * Every bone must already carry an IndexBuffer outline; each one gets its transform from this
    * mesh appended to its primary matrix and is then flushed.
    */
   public void setBones(Node3D[] bones)
   {
      int boneCount = bones.length;
      this.bones = (Node3D[])ArrayUtil.copyTo(bones, new Node3D[boneCount]);
      this.boneInfluences = new IndexBuffer[boneCount];
      BaseTransform workMatrix = tmpMatrix;

      for (int boneIdx = 0; boneIdx < boneCount; ++boneIdx)
      {
         Node3D bone = this.bones[boneIdx];
         this.isUnderSkeleton(bone);
         IndexBuffer boneInfluence = bone.getOutline();
         this.boneInfluences[boneIdx] = boneInfluence;
         this.computeTransformTo(bone, workMatrix);
         boneInfluence.appendToPrimary(workMatrix);
         boneInfluence.flushIfDirty();
      }
   }

   /**
    * Any skeleton change forces a full rebuild on the next query.
    */
   public void setSkeleton(SortGroup skeleton)
   {
      this.insertChild(0, skeleton);
      this.setDirty(3, 512);
   }

   @Override
   public void readFrom(DataInput dataInput, AbstractBinaryLoader loader) throws IOException
   {
      // The parent reads its part of the stream first, then the loader converts this mesh as item
      // type 414.
      super.readFrom(dataInput, loader);
      loader.convertItem(414, this, dataInput);
   }
}
