package au.jalrara.dmpl.geom;

/**
 * A subset of TIFF and GeoTIFF tag numbers.
 * 
 */
public interface GeoTiffTag
{
  /**
   * ImageWidth LONG or SHORT The number of columns in the image, i.e., the
   * number of pixels per row.
   */
  static final int ImageWidth = 256;

  /**
   * ImageLength LONG or SHORT The number of rows of pixels in the image.
   */
  static final int ImageLength = 257;

  /**
   * BitsPerSample SHORT Number of bits per component.
   */
  static final int BitsPerSample = 0x102;

  /**
   * Compression SHORT Compression scheme used on the image data.
   * Compression=1: The image data is uncompressed. No compression scheme is
   * used. Compression=2: The CCITT Group 3 1-Dimensional Modified Huffman
   * run-length encoding scheme is used. Compression=5: The LZW scheme is used.
   * Uses default value 1.
   */
  static final int Compression = 0x103;

  /**
   * PhotometricInterpretation SHORT Photometric interpretation. Values: 0 =
   * WhiteIsZero. For bilevel and grayscale images: 0 is imaged as white. 2^BitsPerSample-1 is imaged as black.
   * 1 = BlackIsZero. For bilevel and grayscale images: 0 is imaged as black. 2^BitsPerSample-1 is imaged as white.
   * 2 = RGB. RGB color model. 3 = Palette color. A color map (ColorMap) is
   * defined, specifying for each pixel the red, green, and blue components
   * (i.e., a color palette).
   */
  static final int PhotometricInterpretation = 0x106;

  /**
   * FillOrder SHORT The logical order of bits within a byte.
   */
  static final int FillOrder = 0x10a;

  /**
   * DocumentName ASCII The name of the document from which this image was
   * scanned.
   */
  static final int DocumentName = 0x10d;

  /**
   * ImageDescription ASCII A string that describes the subject of the image.
   */
  static final int ImageDescription = 0x10e;

  /**
   * StripOffsets LONG or SHORT For each strip, the byte offset of the
   * strip.
   */
  static final int StripOffsets = 0x111;

  /**
   * Orientation SHORT The orientation of the image with respect to the rows
   * and columns. 1 = Normal orientation (i.e., scan line mode), with the 0 row
   * being at the top, and the 0 column being at the left edge.
   */
  static final int Orientation = 0x112;

  /**
   * SamplesPerPixel SHORT The number of components per pixel.
   */
  static final int SamplesPerPixel = 0x115;

  /**
   * ColorMap SHORT In conjunction with the SamplesPerPixel and BitsPerSample
   * fields, this field defines a Red-Green-Blue color map (often called a
   * paletted image). The color map is stored as three arrays of red, green, and
   * blue color components that are appended one after the other in a single
   * TIFF field.
   */
  static final int ColorMap = 0x140;

  /**
   * RowsPerStrip SHORT or LONG The number of rows per strip.
   */
  static final int RowsPerStrip = 0x116;

  /**
   * StripByteCounts LONG or SHORT For each strip, the number of bytes in the
   * strip before compression.
   */
  static final int StripByteCounts = 0x117;

  /**
   * XResolution RATIONAL The number of pixels per ResolutionUnit in the
   * ImageWidth (typically, horizontal) direction.
   */
  static final int XResolution = 0x11a;

  /**
   * YResolution RATIONAL The number of pixels per ResolutionUnit in the
   * ImageLength (typically, vertical) direction.
   */
  static final int YResolution = 0x11b;

  /**
   * PlanarConfiguration SHORT How the component values for each pixel are
   * stored. 1 = Chunky format. The component values for each pixel are stored
   * contiguously. For example, RGB RGB RGB,2 = Planar format. The components
   * are stored in separate component planes. For example, RR RR RR GG GG GG BB BB BB.
   */
  static final int PlanarConfiguration = 0x11c;

  /**
   * ResolutionUnit SHORT The unit of measurement for XResolution and YResolution.
   */
  static final int ResolutionUnit = 0x128;

  /**
   * Software ASCII Name and version number of the software package(s) used to
   * create the image.
   */
  static final int Software = 0x131;

  /**
   * TileWidth 322 SHORT or LONG The tile width in pixels. This is the number of
   * columns in each tile.
   */
  static final int TileWidth = 0x142;

  /**
   * TileLength 323 SHORT or LONG The tile length (height) in pixels. This is
   * the number of rows in each tile.
   */
  static final int TileLength = 0x143;

  /**
   * TileOffsets 324 LONG For each tile, the byte offset of that tile, as
   * compressed and stored on disk. The offset is specified with respect to the
   * beginning of the TIFF file. Note that this implies that each tile has a
   * location independent of the locations of other tiles.
   */
  static final int TileOffsets = 0x144;

  /**
   * TileByteCounts 325 SHORT or LONG For each tile, the number of (compressed)
   * bytes in that tile
   */
  static final int TileByteCounts = 0x145;

  /**
   * SampleFormat 339 Specifies how to interpret each data sample in a pixel.
   * 
   * Value 1 = unsigned integer data
   * 
   * 2 = two's complement signed integer data
   * 
   * 3 = IEEE floating point data [IEEE]
   * 
   * 4 = undefined data format
   */
  static final int SampleFormat = 0x153;

  /**
   * SMinSampleValue 340 Specifies the minimum sample value.
   */
  static final int SMinSampleValue = 0x154;

  /**
   * SMaxSampleValue 341 Specifies the maximum sample value.
   */
  static final int SMaxSampleValue = 0x155;

  /*
   * GeoTIFF tags.
   */

  /**
   * ModelPixelScaleTag 33550 3 (sx,sy,sz) Used in interchangeable GeoTIFF files.
   * Ref: UserGuide Section 11
   */
  static final int ModelPixelScaleTag = 0x830e;

  /** IntergraphMatrixTag 33920 16 4x4TypeIntergraphTransformationMatrix */
  static final int IntergraphMatrixTag = 0x8480;

  /**
   * ModelTiepointTag 33922 6xM (I,J,K, X,Y,Z ) Used in interchangeable GeoTIFF files.
   * Ref: UserGuide Section 11
   */
  static final int ModelTiepointTag = 0x8482;

  /**
   * ModelTransformationTag 34264 16 (4x4 matrix) Used in interchangeable GeoTIFF files.
   * Ref: UserGuide Section 11 Transform Raster Space To Object Space
   */
  static final int ModelTransformationTag = 0x85d8;

  /**
   * GeoKeyDirectoryTag 34735 NxSHORT Used in interchangeable GeoTIFF
   * files. Ref: UserGuide Section 11 The GeoKeyDirectoryTag is a 4 x N Array
   * containing all of the GeoTIFF key-entries. The format of the array begins
   * with a 4-SHORT key-entry containing general information on the
   * GeoKeyDirectoryTag itself: 4xSHORT = (KeyDirectoryVersion,
   * KeyRevision, MinorRevision, NumberOfKeys) Following this header is a list
   * of 4-Short Keyentry sets: 4xSHORT[NumberOfKeys] = (KeyID, TIFFTagLocation,
   * Count, Value_Offset)
   */
  static final int GeoKeyDirectoryTag = 0x87af;

  /**
   * GeoDoubleParamsTag 34736 NxDOUBLE Used in interchangeable GeoTIFF
   * files. Ref: UserGuide Section 11. This array contains all of the GeoKeys
   * with "Double" type values.
   */
  static final int GeoDoubleParamsTag = 0x87b0;

  /**
   * GeoAsciiParamsTag 34737 N ASCII This array contains all of the
   * Geokeys with "ASCII" type values. Used in interchangeable GeoTIFF files.
   * Ref: UserGuide Section 11.
   */
  static final int GeoAsciiParamsTag = 0x87b1;
}
