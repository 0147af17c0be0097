/*
 * Renders a text string as a styled QR code in a one-bit-per-pixel bitmap. encodeQrMatrix trims
 * the input, encodes it with ZXing through Utils.encode, and picks a module scale and canvas from
 * the requested width. It then samples each output pixel at its centre. Finder corners are drawn
 * as rounded rings, and codes of 29 or more modules at scale 3 or more get a centre square holding
 * an emblem traced from polygonX/polygonY. Data modules come from isDataModuleDark with exposed
 * corners rounded, and setModule packs the dark pixels. On wide enough canvases a bracket frame is
 * drawn around the code. A glyph table is registered once when the class loads.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.ByteMatrix;

public abstract class QrCodeEncoder {
  
  /**
   * X coordinates of a seven-vertex outline, expressed as fractions of the centre cut square. They
   * pair by index with polygonY, and the test loop in encodeQrMatrix assumes exactly seven
   * vertices.
   */
  public static final double[] polygonX = {
    0.52,
    0.69,
    0.69,
    0.49,
    0.49,
    0.31,
    0.24,
  };
  
  /**
   * Y coordinates matching polygonX index for index, with 0 at the top edge of the cut square.
   */
  public static final double[] polygonY = {
    0.19,
    0.19,
    0.81,
    0.81,
    0.41,
    0.51,
    0.39,
  };
  
  static {
    // Each of the 49 entries pairs a character with seven row values. Only the characters listed
    // here are registered.
    GlyphPattern[] glyphs = new GlyphPattern[49];
    glyphs[0] = new GlyphPattern('0', new int[] { 14, 17, 19, 21, 25, 17, 14 });
    glyphs[1] = new GlyphPattern('1', new int[] { 4, 12, 4, 4, 4, 4, 14 });
    glyphs[2] = new GlyphPattern('2', new int[] { 14, 17, 1, 6, 8, 16, 31 });
    glyphs[3] = new GlyphPattern('3', new int[] { 31, 1, 2, 6, 1, 17, 14 });
    glyphs[4] = new GlyphPattern('4', new int[] { 2, 6, 10, 18, 31, 2, 2 });
    glyphs[5] = new GlyphPattern('5', new int[] { 31, 16, 30, 1, 1, 17, 14 });
    glyphs[6] = new GlyphPattern('6', new int[] { 6, 8, 16, 30, 17, 17, 14 });
    glyphs[7] = new GlyphPattern('7', new int[] { 31, 1, 2, 4, 8, 8, 8 });
    glyphs[8] = new GlyphPattern('8', new int[] { 14, 17, 17, 14, 17, 17, 14 });
    glyphs[9] = new GlyphPattern('9', new int[] { 14, 17, 17, 15, 1, 2, 12 });
    glyphs[10] = new GlyphPattern('A', new int[] { 14, 17, 17, 31, 17, 17, 17 });
    glyphs[11] = new GlyphPattern('B', new int[] { 30, 17, 17, 30, 17, 17, 30 });
    glyphs[12] = new GlyphPattern('C', new int[] { 14, 17, 16, 16, 16, 17, 14 });
    glyphs[13] = new GlyphPattern('D', new int[] { 30, 17, 17, 17, 17, 17, 30 });
    glyphs[14] = new GlyphPattern('E', new int[] { 31, 16, 16, 30, 16, 16, 31 });
    glyphs[15] = new GlyphPattern('F', new int[] { 31, 16, 16, 30, 16, 16, 16 });
    glyphs[16] = new GlyphPattern('G', new int[] { 14, 17, 16, 19, 17, 17, 15 });
    glyphs[17] = new GlyphPattern('H', new int[] { 17, 17, 17, 31, 17, 17, 17 });
    glyphs[18] = new GlyphPattern('I', new int[] { 14, 4, 4, 4, 4, 4, 14 });
    glyphs[19] = new GlyphPattern('K', new int[] { 17, 18, 20, 24, 20, 18, 17 });
    glyphs[20] = new GlyphPattern('L', new int[] { 16, 16, 16, 16, 16, 16, 31 });
    glyphs[21] = new GlyphPattern('M', new int[] { 17, 27, 21, 21, 17, 17, 17 });
    glyphs[22] = new GlyphPattern('N', new int[] { 17, 25, 21, 19, 17, 17, 17 });
    glyphs[23] = new GlyphPattern('O', new int[] { 14, 17, 17, 17, 17, 17, 14 });
    glyphs[24] = new GlyphPattern('P', new int[] { 30, 17, 17, 30, 16, 16, 16 });
    glyphs[25] = new GlyphPattern('Q', new int[] { 14, 17, 17, 17, 21, 18, 13 });
    glyphs[26] = new GlyphPattern('R', new int[] { 30, 17, 17, 30, 20, 18, 17 });
    glyphs[27] = new GlyphPattern('S', new int[] { 15, 16, 16, 14, 1, 1, 30 });
    glyphs[28] = new GlyphPattern('T', new int[] { 31, 4, 4, 4, 4, 4, 4 });
    glyphs[29] = new GlyphPattern('U', new int[] { 17, 17, 17, 17, 17, 17, 14 });
    glyphs[30] = new GlyphPattern('V', new int[] { 17, 17, 17, 17, 17, 10, 4 });
    glyphs[31] = new GlyphPattern('W', new int[] { 17, 17, 17, 21, 21, 27, 17 });
    glyphs[32] = new GlyphPattern('X', new int[] { 17, 17, 10, 4, 10, 17, 17 });
    glyphs[33] = new GlyphPattern('Y', new int[] { 17, 17, 10, 4, 4, 4, 4 });
    glyphs[34] = new GlyphPattern('Z', new int[] { 31, 1, 2, 4, 8, 16, 31 });
    glyphs[35] = new GlyphPattern(' ', new int[] { 0, 0, 0, 0, 0, 0, 0 });
    glyphs[36] = new GlyphPattern('-', new int[] { 0, 0, 0, 31, 0, 0, 0 });
    glyphs[37] = new GlyphPattern(':', new int[] { 0, 4, 4, 0, 4, 4, 0 });
    glyphs[38] = new GlyphPattern('.', new int[] { 0, 0, 0, 0, 0, 12, 12 });
    glyphs[39] = new GlyphPattern('a', new int[] { 0, 0, 14, 1, 15, 17, 15 });
    glyphs[40] = new GlyphPattern('b', new int[] { 16, 16, 30, 17, 17, 17, 30 });
    glyphs[41] = new GlyphPattern('e', new int[] { 0, 0, 14, 17, 31, 16, 14 });
    glyphs[42] = new GlyphPattern('g', new int[] { 0, 15, 17, 15, 1, 17, 14 });
    glyphs[43] = new GlyphPattern('l', new int[] { 12, 4, 4, 4, 4, 4, 14 });
    glyphs[44] = new GlyphPattern('o', new int[] { 0, 0, 14, 17, 17, 17, 14 });
    glyphs[45] = new GlyphPattern('p', new int[] { 0, 30, 17, 30, 16, 16, 16 });
    glyphs[46] = new GlyphPattern('s', new int[] { 0, 0, 15, 16, 14, 1, 30 });
    glyphs[47] = new GlyphPattern('t', new int[] { 8, 8, 30, 8, 8, 9, 6 });
    glyphs[48] = new GlyphPattern('y', new int[] { 0, 17, 17, 15, 1, 17, 14 });
    
    GlyphTable.register(glyphs);
  }
  
  /**
   * Works in module units for a 7×7 corner at the origin. A point is dark inside the outer rounded
   * square, except in the band between the 2.5 and 1.5 squares. The result is a dark ring one
   * module wide, a light ring, and a dark 3×3 core.
   */
  public static boolean isInFinderPattern(double x, double y) {
    if (!isInRoundedSquare(x, y, 3.5, 3.5, 3.5, 1.65))
      return false;
    if (isInRoundedSquare(x, y, 3.5, 3.5, 2.5, 1.05))
      return isInRoundedSquare(x, y, 3.5, 3.5, 1.5, 0.68);
    return true;
  }
  
  /**
   * Tests a square of half-width size centred on (cx, cy) with corners rounded by radius. For
   * example, with size 3.5 and radius 1.65, r is 1.85. The point offset (3.4, 3.4) then leaves
   * 1.55 each way, and 1.55² + 1.55² = 4.8 is greater than 1.65² = 2.72, so the corner point is
   * outside.
   */
  public static boolean isInRoundedSquare(
      double x, double  y, double  cx, double  cy, double size, double radius) {
    double a = Math.abs(x - cx);
    double b = Math.abs(y - cy);
    if (a > size || b > size)
      return false;
    
    double r = Math.max(0.0, size - radius);
    // Points within r of the centre on either axis lie in the straight-sided bands. Only the four
    // corner zones need the circle test.
    if (a <= r || b <= r)
      return true;
    
    a -= r;
    b -= r;
    return a * a + b * b <= radius * radius;
  }
  
  /**
   * Packs pixels most significant bit first, so x = 10 sets mask 0x20 in byte 1 of the row.
   * Out-of-range x is ignored, but y is not checked, so callers must keep y below the bitmap
   * height.
   */
  public static void setModule(byte[] bits, int bytesPerRow, int width, int x, int y) {
    if(x < 0 || x >= width) return;
    int idx = y * bytesPerRow + (x >>> 3);
    bits[idx] |= (1 << (7 - (x & 7)));
  }
  public static final boolean isDataModuleDark(
		int matrixWidth,
                ByteMatrix matrix,
                boolean roundedGroups,
                double centerX,
                double centerY,
                double roundedSquareSize,
                int row,
                int col
  ) {
        // Neighbours outside the matrix count as light, so edge modules get their outer corners
        // rounded.
        if (row < 0 || row >= matrixWidth || col < 0 || col >= matrixWidth)
            return false;
        // The three finder corners count as light because encodeQrMatrix draws them as shapes.
        // Data modules touching them are rounded as if exposed.
        if (row < 7 && col < 7)
            return false;
        if (row < 7 && col >= (matrixWidth - 7))
            return false;
        if (row >= (matrixWidth - 7) && col < 7)
            return false;
        // With roundedGroups on, modules whose centre falls in the centre square count as light,
        // so the modules bordering it round their corners.
        if (roundedGroups && isInRoundedSquare(col + 0.5, row + 0.5, centerX, centerY, roundedSquareSize, roundedSquareSize * 0.34))
            return false;
        return matrix.get(col, row) == 1;
  }
  
  public static QrMatrix encodeQrMatrix(
		String data,
		int targetSizePx
  ) throws WriterException {
    // Surrounding whitespace is dropped. An empty result is replaced by a fixed fallback string,
    // so a code is always produced.
    String normalizedData = StringExtensions.trim(data).toString();
    if (normalizedData.length() == 0)
      normalizedData = "https://p.example/000000000";
    
    // ASCII-only input uses the default hints. The first character at or above 128 switches the
    // character set to UTF-8.
    Map hints = EncodeHints.EMPTY;
    for(int i = 0;i < normalizedData.length();i++){
      char c = normalizedData.charAt(i);
      if (c < 0 || c >= 128) {
        hints = Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8");
        break;
      }
    }
    
    EncodedBitmap encoded = Utils.encode(
                normalizedData,
                hints
        );
    
    ByteMatrix zxingMatrix = encoded.value;
    // A missing matrix is reported as an illegal state rather than drawn.
    if (zxingMatrix == null) {
      Errors.illegalState("ZXing QR matrix was null");
      return null;
    }
    
    int moduleCount = zxingMatrix.getWidth();
    
    int desiredSizePx = targetSizePx;
    // Requests below 96 px are raised to 96.
    if (desiredSizePx < 96)
      desiredSizePx = 96;
    
    // With value-first arguments as in the other clamp calls, the canvas is 240 px unless the
    // request is narrower. For example, 384 gives 240, so desiredQrSizePx is 240.
    int canvasSize = MathUtils.clamp(240, 96, desiredSizePx);
    int desiredQrSizePx = Math.min(desiredSizePx, canvasSize);
    
    int minVisualLogoScale = 4;
    int minLogoQrSizePx = 176;
    
    // The frame needs a 176 px area and at least 4 px per module after 44 px of padding. With 25
    // modules, (240 − 44) / 25 = 7, so it is drawn.
    boolean drawCorporateLogo = desiredQrSizePx >= minLogoQrSizePx && (desiredQrSizePx - 44) / moduleCount >= minVisualLogoScale;
    
    int baseCanvasPaddingPx = drawCorporateLogo ? 44 : 12;
    int qrSizePx = desiredQrSizePx - baseCanvasPaddingPx;
    // Continuing the example, qrSizePx 196 gives scale 7, a 175 px code, and outputSize max(240,
    // 219) = 240. The scale is capped at 8 px per module.
    int moduleScale = MathUtils.clamp(qrSizePx / moduleCount, 1, 8);
    int qrDrawSizePx = moduleCount * moduleScale;
    int finalCanvasPaddingPx = drawCorporateLogo ? 44 : 8;
    int outputSize = Math.max(canvasSize, qrDrawSizePx + finalCanvasPaddingPx);
    
    // The bitmap is never narrower than outputSize, so a dense code is not cut off at the sides;
    // a wider request (384 px spans the 58 mm paper) keeps its width with the code centred.
    desiredSizePx = Math.max(desiredSizePx, outputSize);
    // Rows are padded up to whole bytes, so 384 px gives 48 bytes per row.
    int bytesPerRow = (desiredSizePx + 7) / 8;
    byte[] bits = new byte[bytesPerRow * outputSize];
    
    // The code fits the canvas both ways, so neither offset goes negative.
    int left = (desiredSizePx - qrDrawSizePx) / 2;
    int top = (outputSize - qrDrawSizePx) / 2;
    
    boolean roundedSquareEnabled = moduleCount >= 29 && moduleScale >= 3;
    
    double center = moduleCount / 2.0;
    double roundedSquareOuterRadius = 0.0;
    if (roundedSquareEnabled) {
      // The radius is in module units. With 29 modules, floor(3.248) + 0.35 = 3.35, which is
      // already the lower bound, and the upper bound is 5.25.
      roundedSquareOuterRadius = Math.floor(moduleCount * 0.112) + 0.35;
      roundedSquareOuterRadius = Math.max(3.35, roundedSquareOuterRadius);
      roundedSquareOuterRadius = Math.min(5.25, roundedSquareOuterRadius);
    }
    // The inner square is 0.68 modules smaller. The band between it and the outer square stays
    // light, and it becomes 0 when the centre square is disabled.
    double roundedSquareCutRadius = Math.max(0.0, roundedSquareOuterRadius - 0.68);
    
    // Corner rounding applies only at 4 px per module or more, where a 0.43-module arc spans
    // enough pixels to show.
    double minimalRoundnessRatio = moduleScale >= 4 ? 0.43 : 0.0;
    
    for (int py = 0; py < qrDrawSizePx; py++) {
      int lpy = top + py;
      if (lpy < 0 || lpy >= outputSize)
        continue;
      
      // Each pixel is sampled at its centre in module coordinates. The clamp guards the last row
      // against rounding.
      double fy = (py + 0.5) / moduleScale;
      int row = MathUtils.clamp((int) Math.floor(fy), 0, moduleCount - 1);
      
      for (int px = 0; px < qrDrawSizePx; px++) {
        int lpx = left + px;
        if (lpx < 0 || lpx >= desiredSizePx)
          continue;
        
        double fx = (px + 0.5) / moduleScale;
        int col = MathUtils.clamp((int) Math.floor(fx), 0, moduleCount - 1);
        
        boolean dark;
        
        // Finder corners ignore the ZXing bits and use the shape test. The top-right and
        // bottom-left corners shift fx or fy so the shape sits at the origin.
        if (row < 7 && col < 7) {
          dark = isInFinderPattern(fx, fy);
        } else if (row < 7 && col >= moduleCount - 7) {
          dark = isInFinderPattern(fx - (moduleCount - 7), fy);
        } else if (row >= moduleCount - 7 && col < 7) {
          dark = isInFinderPattern(fx, fy - (moduleCount - 7));
        } else if (roundedSquareEnabled && isInRoundedSquare(fx, fy, center, center, roundedSquareOuterRadius, roundedSquareOuterRadius * 0.6)) {
          if (!isInRoundedSquare(fx, fy, center, center, roundedSquareCutRadius, roundedSquareCutRadius * 0.56)) {
            dark = false;
          } else {
            double cutOriginX = center - roundedSquareCutRadius;
            double cutOriginY = center - roundedSquareCutRadius;
            double cutSize = roundedSquareCutRadius * 2.0;
            
            // The point is mapped to 0..1 across the cut square so it can be compared with
            // polygonX/polygonY.
            double x = (fx - cutOriginX) / cutSize;
            double y = (fy - cutOriginY) / cutSize;
            // Even-odd point-in-polygon test against the centre emblem outline.
            boolean inside = false;
            for (int i = 0, j = 6; i < 7; j = i++) {
              if (((polygonY[i] > y) != (polygonY[j] > y)) &&
                x < ((polygonX[j] - polygonX[i]) * (y - polygonY[i])) / (polygonY[j] - polygonY[i] + 1e-12) + polygonX[i]
              ) {
                inside = !inside;
              }
            }
            // The emblem itself stays light, and the rest of the cut square is dark.
            dark = !inside;
          }
        } else {
          dark = isDataModuleDark(moduleCount, zxingMatrix, roundedSquareEnabled, center, center, roundedSquareOuterRadius, row, col);
          if (dark && minimalRoundnessRatio > 0.0) {
            // Module-local offsets run from 0 to 1 inside the current module.
            double localX = fx - col;
            double localY = fy - row;
            double concaveRadius = minimalRoundnessRatio;
            
            // Neighbours are judged with the same rules, so finder corners, the centre square and
            // the matrix edge all count as light.
            boolean upExternal = isDataModuleDark(moduleCount, zxingMatrix, roundedSquareEnabled, center, center, roundedSquareOuterRadius, row - 1, col);
            boolean downExternal = isDataModuleDark(moduleCount, zxingMatrix, roundedSquareEnabled, center, center, roundedSquareOuterRadius, row + 1, col);
            boolean leftExternal = isDataModuleDark(moduleCount, zxingMatrix, roundedSquareEnabled, center, center, roundedSquareOuterRadius, row, col - 1);
            boolean rightExternal = isDataModuleDark(moduleCount, zxingMatrix, roundedSquareEnabled, center, center, roundedSquareOuterRadius, row, col + 1);
            
            // Round off corners that have no dark neighbour on either side.
            if (!upExternal && !leftExternal && localX < concaveRadius && localY < concaveRadius) {
              dark = (concaveRadius - localX) * (concaveRadius - localX) + (concaveRadius - localY) * (concaveRadius - localY) <= concaveRadius * concaveRadius;
            } else if (!upExternal && !rightExternal && localX > 1.0 - concaveRadius && localY < concaveRadius) {
              dark = (localX - (1.0 - concaveRadius)) * (localX - (1.0 - concaveRadius)) + (concaveRadius - localY) * (concaveRadius - localY) <= concaveRadius * concaveRadius;
            } else if (!downExternal && !rightExternal && localX > 1.0 - concaveRadius && localY > 1.0 - concaveRadius) {
              dark = (localX - (1.0 - concaveRadius)) * (localX - (1.0 - concaveRadius)) + (localY - (1.0 - concaveRadius)) * (localY - (1.0 - concaveRadius)) <= concaveRadius * concaveRadius;
            } else if (!downExternal && !leftExternal && localX < concaveRadius && localY > 1.0 - concaveRadius) {
              dark = (concaveRadius - localX) * (concaveRadius - localX) + (localY - (1.0 - concaveRadius)) * (localY - (1.0 - concaveRadius)) <= concaveRadius * concaveRadius;
            }
          }
        }
        
        if (dark)
          setModule(bits, bytesPerRow, desiredSizePx, lpx, lpy);
      }
    }
    
    if (drawCorporateLogo) {
      // In the example, gap is max(18, 28) = 28. That puts the frame at left 76, top 4, right 306
      // and bottom 234, kept at least 3 px inside the bitmap.
      int gap = Math.max(18, moduleScale * 4);
      int logoLeft = Math.max(3, left - gap);
      int logoTop = Math.max(3, top - gap);
      int logoRight = Math.min(desiredSizePx - 4, left + qrDrawSizePx + gap - 1);
      int logoBottom = Math.min(outputSize - 4, top + qrDrawSizePx + gap - 1);
      
      // The frame is drawn only if it clears the code by at least 28 px each way. In the example
      // 230 ≥ 203, so it is drawn.
      if (logoRight - logoLeft >= qrDrawSizePx + 28 && logoBottom - logoTop >= qrDrawSizePx + 28) {
        // Thickness is the space between the code and the frame on the right or top, less a margin
        // of at least 5 px, held to 9..14. The example gives min(20, 21), clamped to 14.
        int thickness = MathUtils.clamp(Math.min(logoRight - (left + qrDrawSizePx) - Math.max(5, moduleScale), top - logoTop - Math.max(5, moduleScale)), 9, 14);
        
        // The top-left, bottom-left and bottom-right corners each get two 4 px arms 24 px long.
        for (int y = logoTop; y < logoTop + 4; y++)
          for (int x = logoLeft; x < logoLeft + 24; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        for (int y = logoTop; y < logoTop + 24; y++)
          for (int x = logoLeft; x < logoLeft + 4; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        for (int y = logoBottom - 3; y <= logoBottom; y++)
          for (int x = logoLeft; x < logoLeft + 24; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        for (int y = logoBottom - 23; y <= logoBottom; y++)
          for (int x = logoLeft; x < logoLeft + 4; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        for (int y = logoBottom - 3; y <= logoBottom; y++)
          for (int x = logoRight - 23; x <= logoRight; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        for (int y = logoBottom - 23; y <= logoBottom; y++)
          for (int x = logoRight - 3; x <= logoRight; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        // The top-right corner differs. A short top arm ends thickness px before the right edge, a
        // right arm starts thickness px below the top, and a stepped triangle fills the gap
        // between them.
        int armStart = Math.max(logoLeft + 32, (logoRight - thickness) - 14);
        for (int y = logoTop; y < logoTop + 4; y++)
          for (int x = armStart; x <= logoRight - thickness; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        int verticalArmStart = logoTop + thickness;
        for (int y = verticalArmStart; y <= Math.min(logoBottom - 32, verticalArmStart + 14); y++)
          for (int x = logoRight - 3; x <= logoRight; x++)
            setModule(bits, bytesPerRow, desiredSizePx, x, y);
        
        // Diagonal fill joining the two top-right arms.
        for (int step = 0; step <= thickness; step++)
          for (int x = 0; x <= step; x++)
            setModule(bits, bytesPerRow, desiredSizePx, (logoRight - thickness + x), logoTop + step);
      }
    }
    
    // The bitmap is desiredSizePx wide and outputSize tall. The module count and scale are
    // returned with it.
    return new QrMatrix(bits, desiredSizePx, bytesPerRow, outputSize, moduleCount, moduleScale);
  }
}
