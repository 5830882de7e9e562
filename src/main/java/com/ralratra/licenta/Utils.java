/*
 * Compares the black pixels of two shapes by describing each pixel with a histogram of where the
 * other black pixels lie, then pairing the descriptors at the lowest total cost. histogram turns
 * every pixel exactly equal to Color.BLACK into 72 counts in a [ring][sector][point] array. cost
 * builds that array for a bitmap and passes it, with a stored array of the same layout, to
 * checkHistogram, which fills a square matrix of bin distances and solves it with hungarianCost.
 * hungarianCost reduces a 1-based copy of the matrix and repeats greedy_sel, whose augment step
 * extends the zero selection, until sel_found reports a full assignment; comp_val then sums the
 * original costs. bitmapToPoints and getResizedBitmap transform bitmaps and are not called by
 * cost, which counts every black pixel it is given. All methods are static and share no fields,
 * but bitmapToPoints and the reduction helpers change the bitmap or arrays passed to them.
 */
package com.ralratra.licenta;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.ralratra.licenta.model.Histogram;
import com.ralratra.licenta.model.Points;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {
    /**
     * dataBase must use the same [6][12][points] layout that histogram returns. The result is the
     * minimum total matching cost, so a lower value means the two descriptor sets are closer. The
     * sizes and timings only go to the log.
     */
    public static double cost (int[][][] dataBase, Bitmap scaledeImage) {
        Log.d("Utils","Size after crop "+scaledeImage.getWidth() + " " + scaledeImage.getHeight());
        long timeHistogramStart = System.currentTimeMillis();
        int[][][] histogram = histogram(scaledeImage);
        long timeHistogramEnd = System.currentTimeMillis();
        Log.d("TIMECOST","Histogram "+ (timeHistogramEnd-timeHistogramStart));
        return checkHistogram(dataBase,histogram);
    }

    /**
     * Rows of the cost matrix are database points and columns are image points, both read from the
     * third index of the [ring][sector][point] arrays. When the counts differ, the matrix is
     * padded to a square so every point takes part. For example, 3 database points against 5 image
     * points give a 5×5 matrix whose rows 3 and 4 stay at 25, so the two image points left over
     * add 50 to the result.
     */
    private static double checkHistogram(int[][][] dataBase,int[][][] histogram) {
        long timeCheckStart = System.currentTimeMillis();
        ArrayList<Histogram> imageHistogram = new ArrayList<>();
        ArrayList<Histogram> histogramDatabase = new ArrayList<>();
        double[][] histogramImage;
        double[][] histogramToCheck;
        // A fresh 6×12 array is allocated for every k, widening the int bins to double, so each
        // Histogram is handed its own storage.
        for(int k = 0 ; k < dataBase[0][0].length ; k++) {
            histogramImage = new double[6][12];
            for(int i=0 ; i< 6 ; i++) {
                for(int j=0; j<12 ; j++) {
                    histogramImage[i][j] = dataBase[i][j][k];
                }
            }
            histogramDatabase.add(new Histogram(histogramImage));
        }
        for(int k = 0 ; k < histogram[0][0].length ; k++) {
            histogramToCheck = new double[6][12];
            for(int i=0 ; i< 6 ; i++) {
                for(int j=0; j<12 ; j++) {
                    histogramToCheck[i][j] = histogram[i][j][k];
                }
            }
            imageHistogram.add(new Histogram(histogramToCheck));
        }

        int maxn = 0;
        if(histogramDatabase.size() > imageHistogram.size()) {
            maxn = histogramDatabase.size();
        } else {
            maxn = imageHistogram.size();
        }
        // unmatched slots in the square cost matrix keep a fixed penalty
        double[][] costuri = new double[maxn][maxn];
        for(int i = 0; i < maxn ; i++) {
            for(int j = 0; j < maxn ; j++ ){
                costuri[i][j] = 25.0;
            }
        }
        // Only the top-left database×image block gets real costs; the rest of the square keeps the
        // penalty set above.
        for(int i=0 ; i< histogramDatabase.size() ; i++) {
            for(int j=0; j< imageHistogram.size() ; j++) {
                costuri[i][j] = histogramCost(histogramDatabase.get(i), imageHistogram.get(j));
            }
        }
        long timeCheckEnd = System.currentTimeMillis();
        long timeHungarianStart = System.currentTimeMillis();
        // hungarianCost reads costuri without changing it, because it works on its own 1-based
        // copy.
        double value = hungarianCost(costuri);
        long timeHungarianEnd = System.currentTimeMillis();
        Log.d("TIMECOST","CheckHistogram "+ (timeCheckEnd-timeCheckStart));
        Log.d("TIMECOST","HungarianCost "+ (timeHungarianEnd-timeHungarianStart));
        return value;
    }

    /**
     * Chi-square-style distance over all 72 bins, where each bin adds (a−b)²/(a+b). For a=3 and
     * b=1 that is 4/4 = 1, and identical histograms give 0. Bins that are empty in both histograms
     * are skipped, which avoids 0/0.
     */
    private static double histogramCost(Histogram histogram, Histogram histogram1) {
        double cost = 0;
        for(int i=0; i<6; i++ ) {
            for(int j=0; j<12; j++) {
                if(histogram.getValue(i,j) + histogram1.getValue(i,j) != 0) {
                    cost += Math.pow((histogram.getValue(i,j) - histogram1.getValue(i,j)),2) / (histogram.getValue(i,j) + histogram1.getValue(i,j));
                }
            }
        }
        return cost;
    }

    /**
     * Thins the black shape in place and returns the same bitmap, so image must be mutable for
     * setPixel to work. The first pass keeps a black pixel only when it is the next expected edge
     * in its row or column. The second pass clears the 8-neighbourhood around each black pixel
     * that is left.
     */
    public static Bitmap bitmapToPoints(Bitmap image) {
        int height = image.getHeight();
        int width = image.getWidth();
        Boolean toleftWW[] = new Boolean[height];
        Boolean toRightWW[] = new Boolean[height];
        Boolean toUpWW[] = new Boolean[width];
        Boolean toDownWW[] = new Boolean[width];
        Arrays.fill(toleftWW, false);
        Arrays.fill(toRightWW, true);
        Arrays.fill(toUpWW, false);
        Arrays.fill(toDownWW, true);
        // Columns form the outer loop (startJ is x, startI is y), so row flags flip as the scan
        // moves right and column flags flip as it moves down. Pixels whitened earlier count as not
        // black in later neighbour checks, so the outcome depends on this scan order.
        for(int startJ = 0 ; startJ < width ; startJ ++ ) {
            for(int startI = 0 ; startI < height ; startI ++ ) {
                Boolean hasNeighbour = false;
                if(image.getPixel(startJ, startI) == Color.BLACK) {
                    if (!toleftWW[startI] && startJ - 1 >= 0 && image.getPixel(startJ - 1, startI) != Color.BLACK) {
                        hasNeighbour = true;
                        toleftWW[startI] = true;
                        toRightWW[startI] = false;
                    }
                    if (!toRightWW[startI] && startJ+1 < width && image.getPixel(startJ+1, startI) != Color.BLACK) {
                        hasNeighbour = true;
                        toRightWW[startI] = true;
                        toleftWW[startI] = false;
                    }
                    // startI != 0 keeps a top-row pixel from reading y = -1, so it can only be
                    // kept through one of the other three tests.
                    if (!toUpWW[startJ] && startI< height && startI!= 0 && image.getPixel(startJ, startI - 1) != Color.BLACK) {
                        hasNeighbour = true;
                        toUpWW[startJ] = true;
                        toDownWW[startJ] = false;
                    }
                    if (!toDownWW[startJ] && startI + 1 < height && image.getPixel(startJ, startI + 1) != Color.BLACK) {
                        hasNeighbour = true;
                        toDownWW[startJ] = true;
                        toUpWW[startJ] = false;
                    }
                    // A black pixel that matched none of the four tests is turned white. Examples
                    // are a pixel inside a filled area, or a second left edge in a row that is
                    // still waiting for its right edge.
                    if(!hasNeighbour) {
                        image.setPixel(startJ,startI,Color.WHITE);
                    }
                }
            }
        }
        // The second pass again runs column by column, with i as x and j as y. Each black pixel
        // clears up to eight pixels around it, clipped at the borders. Neighbours in the next
        // column are cleared before they are visited, so they never clear around themselves.
        for(int i = 0 ; i < width ; i ++ ) {
            for(int j = 0 ; j < height ; j ++ ) {
                if(image.getPixel(i, j) == Color.BLACK) {
                    for(int k = 0 ; k < 2 ; k ++ ) {
                        for(int l = 0 ; l < 2 ; l++) {
                            // k and l take 0 or 1, and the four sign combinations cover the 3×3
                            // block; skipping (0,0) keeps the centre pixel. Some cells are set
                            // twice when k or l is 0, which has no further effect.
                            if(k!=0 || l!=0) {
                                if(i + k < width && j + l < height) {
                                    image.setPixel(i+k,j+l,Color.WHITE);
                                }
                                if(i - k >= 0 && j + l < height) {
                                    image.setPixel(i-k,j+l,Color.WHITE);
                                }
                                if(i + k < width && j - l >= 0){
                                    image.setPixel(i+k,j-l,Color.WHITE);
                                }
                                if(i - k >= 0 && j - l >= 0) {
                                    image.setPixel(i-k,j-l,Color.WHITE);
                                }
                            }
                        }
                    }
                    // With the loop's own j++, the next pixel checked in this column is at y+3.
                    // y+1 was just cleared, and y+2 is passed over, so a black pixel there does
                    // not clear its own neighbours. For a black pixel at y=5, the scan resumes at
                    // y=8.
                    j = j+2;
                }
            }
        }
        return image;
    }

    /**
     * For each black pixel i, counts every black pixel by normalized distance ring and direction
     * sector, and returns the counts as [ring][sector][i]. For N black pixels the distances and
     * angles tables are N×N, so time and memory grow with N². With no black pixels, the last index
     * has length zero.
     */
    public static int[][][] histogram(Bitmap image) {
        double[][] distances;
        double[][] angles;
        ArrayList<Points> points = Utils.pointsCoordonate(image);
        Log.d("Utils","Points size "+ points.size());
        distances = new double[points.size()][points.size()];
        angles = new double[points.size()][points.size()];
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < points.size(); j++) {
                distances[i][j] = Utils.euclidianDistance(points.get(i),points.get(j));
            }
        }

        // Each point's distances are divided by that point's own mean distance to all points,
        // itself included, which makes the rings independent of the drawing's scale. For points
        // (0,0), (0,2) and (3,4), the first point's distances 0, 2 and 5 have mean 7/3, giving 0,
        // 0.857 and 2.143, which fall in rings 0, 3 and 5. With a single point the mean is 0, the
        // ratio is NaN, and no bin is counted.
        double[] distMean  = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < points.size(); j++) {
                distMean[i] += distances[i][j];
            }
            distMean[i] /= points.size();
        }
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < points.size(); j++) {
                distances[i][j] = distances[i][j] / distMean[i];
            }
        }
        for(int i=0; i< points.size(); i++) {
            for(int j=0; j<points.size(); j++) {
                double x = points.get(j).getX() - points.get(i).getX();
                double y = points.get(j).getY() - points.get(i).getY();
                // atan2 is called as atan2(dx, dy), so the angle is measured from the +y axis
                // (downwards in the bitmap) toward +x. 57.29578 converts radians to degrees, and
                // adding 180 shifts the range to 0..360. For dx = 1 and dy = 1 the result is 45 +
                // 180 = 225, which lands in sector 7 (210 to 240).
                angles[i][j] = (Math.atan2(x,y)) * 57.29578 + 180;
            }
        }
        // per point: 6 normalized-distance rings x 12 angle sectors of 30 degrees
        int[][][] histogram = new int[6][12][points.size()];
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < points.size(); j++) {
                // Every bound is strict, so a value exactly on a ring edge (0.125, 0.25, 0.5, 1,
                // 2) or on a multiple of 30 degrees is counted in no bin. The point paired with
                // itself has distance 0 and atan2(0,0) = 0, so its angle is 180 and it is left
                // out. The same holds for a point directly below (180), right (270), left (90) or
                // above (360).
                if (distances[i][j] < 0.125 && angles[i][j] < 30) {
                    histogram[0][0][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 60 && angles[i][j] > 30) {
                    histogram[0][1][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 90 && angles[i][j] > 60) {
                    histogram[0][2][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 120 && angles[i][j] > 90) {
                    histogram[0][3][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 150 && angles[i][j] > 120) {
                    histogram[0][4][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 180 && angles[i][j] > 150) {
                    histogram[0][5][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 210 && angles[i][j] > 180) {
                    histogram[0][6][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 240 && angles[i][j] > 210) {
                    histogram[0][7][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 270 && angles[i][j] > 240) {
                    histogram[0][8][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 300 && angles[i][j] > 270) {
                    histogram[0][9][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 330 && angles[i][j] > 300) {
                    histogram[0][10][i] += 1;
                }
                if (distances[i][j] < 0.125 && angles[i][j] < 360 && angles[i][j] > 330) {
                    histogram[0][11][i] += 1;
                }

                // Rings 1 to 4 double their bounds each time: 0.125 to 0.25, 0.25 to 0.5, 0.5 to 1
                // and 1 to 2 times the point's mean distance. Their twelve sector tests repeat the
                // pattern of ring 0.
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 30) {
                    histogram[1][0][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 60 && angles[i][j] > 30) {
                    histogram[1][1][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 90 && angles[i][j] > 60) {
                    histogram[1][2][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 120 && angles[i][j] > 90) {
                    histogram[1][3][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 150 && angles[i][j] > 120) {
                    histogram[1][4][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 180 && angles[i][j] > 150) {
                    histogram[1][5][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 210 && angles[i][j] > 180) {
                    histogram[1][6][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 240 && angles[i][j] > 210) {
                    histogram[1][7][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 270 && angles[i][j] > 240) {
                    histogram[1][8][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 300 && angles[i][j] > 270) {
                    histogram[1][9][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 330 && angles[i][j] > 300) {
                    histogram[1][10][i] += 1;
                }
                if (distances[i][j] > 0.125 && distances[i][j] < 0.25 && angles[i][j] < 360 && angles[i][j] > 330) {
                    histogram[1][11][i] += 1;
                }

                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 30) {
                    histogram[2][0][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 60 && angles[i][j] > 30) {
                    histogram[2][1][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 90 && angles[i][j] > 60) {
                    histogram[2][2][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 120 && angles[i][j] > 90) {
                    histogram[2][3][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 150 && angles[i][j] > 120) {
                    histogram[2][4][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 180 && angles[i][j] > 150) {
                    histogram[2][5][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 210 && angles[i][j] > 180) {
                    histogram[2][6][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 240 && angles[i][j] > 210) {
                    histogram[2][7][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 270 && angles[i][j] > 240) {
                    histogram[2][8][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 300 && angles[i][j] > 270) {
                    histogram[2][9][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 330 && angles[i][j] > 300) {
                    histogram[2][10][i] += 1;
                }
                if (distances[i][j] > 0.25 && distances[i][j] < 0.5 && angles[i][j] < 360 && angles[i][j] > 330) {
                    histogram[2][11][i] += 1;
                }

                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 30) {
                    histogram[3][0][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 60 && angles[i][j] > 30) {
                    histogram[3][1][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 90 && angles[i][j] > 60) {
                    histogram[3][2][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 120 && angles[i][j] > 90) {
                    histogram[3][3][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 150 && angles[i][j] > 120) {
                    histogram[3][4][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 180 && angles[i][j] > 150) {
                    histogram[3][5][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 210 && angles[i][j] > 180) {
                    histogram[3][6][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 240 && angles[i][j] > 210) {
                    histogram[3][7][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 270 && angles[i][j] > 240) {
                    histogram[3][8][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 300 && angles[i][j] > 270) {
                    histogram[3][9][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 330 && angles[i][j] > 300) {
                    histogram[3][10][i] += 1;
                }
                if (distances[i][j] > 0.5 && distances[i][j] < 1 && angles[i][j] < 360 && angles[i][j] > 330) {
                    histogram[3][11][i] += 1;
                }

                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 30) {
                    histogram[4][0][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 60 && angles[i][j] > 30) {
                    histogram[4][1][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 90 && angles[i][j] > 60) {
                    histogram[4][2][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 120 && angles[i][j] > 90) {
                    histogram[4][3][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 150 && angles[i][j] > 120) {
                    histogram[4][4][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 180 && angles[i][j] > 150) {
                    histogram[4][5][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 210 && angles[i][j] > 180) {
                    histogram[4][6][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 240 && angles[i][j] > 210) {
                    histogram[4][7][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 270 && angles[i][j] > 240) {
                    histogram[4][8][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 300 && angles[i][j] > 270) {
                    histogram[4][9][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 330 && angles[i][j] > 300) {
                    histogram[4][10][i] += 1;
                }
                if (distances[i][j] > 1 && distances[i][j] < 2 && angles[i][j] < 360 && angles[i][j] > 330) {
                    histogram[4][11][i] += 1;
                }

                // Ring 5 has no upper bound, so every pair farther than twice the mean distance
                // lands here, however far apart.
                if (distances[i][j] > 2 && angles[i][j] < 30) {
                    histogram[5][0][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 60 && angles[i][j] > 30) {
                    histogram[5][1][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 90 && angles[i][j] > 60) {
                    histogram[5][2][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 120 && angles[i][j] > 90) {
                    histogram[5][3][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 150 && angles[i][j] > 120) {
                    histogram[5][4][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 180 && angles[i][j] > 150) {
                    histogram[5][5][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 210 && angles[i][j] > 180) {
                    histogram[5][6][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 240 && angles[i][j] > 210) {
                    histogram[5][7][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 270 && angles[i][j] > 240) {
                    histogram[5][8][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 300 && angles[i][j] > 270) {
                    histogram[5][9][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 330 && angles[i][j] > 300) {
                    histogram[5][10][i] += 1;
                }
                if (distances[i][j] > 2 && angles[i][j] < 360 && angles[i][j] > 330) {
                    histogram[5][11][i] += 1;
                }
            }
        }
        // Only counts are returned, not coordinates. Index i can be tied back to a pixel only
        // through the x-then-y order of pointsCoordonate.
        return histogram;
    }

    /**
     * For (0,0) and (3,4) this returns 5.
     */
    private static double euclidianDistance(Points x, Points y) {
        return Math.sqrt(Math.pow((x.getX() - y.getX()), 2) + Math.pow((x.getY() - y.getY()), 2));
    }

    public static Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight, boolean filter) {
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        // The scale factors are computed in float so that, for example, 50 / 200 gives 0.25 rather
        // than integer 0. A 200×100 bitmap resized to 50×50 uses 0.25 and 0.5.
        float sw = ((float) newWidth) / width;
        float sh = ((float) newHeight) / height;
        matrix.postScale(sw, sh);
        image = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        return image;
    }

    /**
     * Only pixels exactly equal to Color.BLACK are collected. They come out column by column,
     * so point order follows x, then y.
     */
    private static ArrayList<Points> pointsCoordonate(Bitmap image) {
        ArrayList<Points> points = new ArrayList<>();
        for(int i = 0 ; i< image.getWidth() ; i ++ ) {
            for(int j=0; j< image.getHeight() ; j++) {
                if(image.getPixel(i,j) == Color.BLACK) {
                    points.add(new Points(i,j));
                }
            }
        }
        return points;
    }

    /**
     * Selects rows and columns only at cells where t is 0. All indices are 1-based: xc[i] is the
     * column held by row i and yc[j] is the row holding column j, with 0 meaning none. Row and
     * column 0 of t and index 0 of both arrays are never used. The first pass gives each row the
     * first free zero column it finds.
     */
    public static void greedy_sel(double[][] t, int xc[], int yc[]) {
        // Both arrays are cleared so each call rebuilds the selection from the current zeros;
        // hungarianCost relies on this after every change to t.
        Arrays.fill(xc,0);
        Arrays.fill(yc,0);
        for(int i=1; i < t.length; i++) {
            for(int j=1; j < t.length; j++) {
                if(t[i][j] == 0 && xc[i] == 0 && yc[j] == 0) {
                    xc[i] = j;
                    yc[j] = i;
                }
            }
        }
        // A row left without a column then takes one along a path of zeros, each row on it moving
        // to another zero, so the selection is as large as the zeros allow.
        for(int i=1; i < t.length; i++) {
            if(xc[i] == 0) {
                augment(t, xc, yc, i, new boolean[t.length]);
            }
        }
    }

    /**
     * Gives row i a zero column, moving the row already on it to another zero column the same way.
     * Returns false, with nothing changed, when there is no such path. seen marks columns tried.
     */
    private static boolean augment(double[][] t, int xc[], int yc[], int i, boolean seen[]) {
        // Columns are tried in order. seen is shared across the whole recursion started for one
        // row, so each column is tried at most once and the depth is bounded by n.
        for(int j=1; j < t.length; j++) {
            if(t[i][j] == 0 && !seen[j]) {
                seen[j] = true;
                // A free column is taken at once. Otherwise the row holding it must move to
                // another zero first, and only when that succeeds are xc and yc updated for row i.
                if(yc[j] == 0 || augment(t, xc, yc, yc[j], seen)) {
                    xc[i] = j;
                    yc[j] = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when every row from 1 to n holds a column; slot 0 is skipped because the arrays
     * are 1-based.
     */
    public static boolean sel_found(int x[]) {
        for(int i=1; i<x.length; i++) {
            if(x[i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums the original 0-based n×n matrix along a 1-based assignment, so x[i] - 1 converts the
     * column index. For n = 2 with x[1] = 2 and x[2] = 1, the result is cost[0][1] + cost[1][0].
     */
    public static double comp_val(double t[][], int x[]) {
        double val = 0;
        for(int i=1; i <= t.length; i++) {
            val += t[i-1][x[i]-1];
        }
        return val;
    }

    /**
     * Subtracts each row's minimum from that row of the padded 1-based matrix, leaving at least
     * one zero per row; the row [3, 5, 4] becomes [0, 2, 1]. Subtracting a constant from a whole
     * row lowers every assignment by the same amount, so the best assignment does not change.
     */
    public static void substract_rows(double t[][]) {
        for(int l=1; l<t.length; l++) {
            double min = Double.MAX_VALUE;
            for(int i=1; i<t.length; i++) {
                if(t[l][i] < min) {
                    min = t[l][i];
                }
            }
            for(int i=1; i<t.length; i++) {
                t[l][i] -= min;
            }
        }
    }

    /**
     * Does the same for columns. A column that already holds a zero after the row step is left
     * unchanged.
     */
    public static void substract_columns(double t[][]) {
        for(int l=1; l<t.length; l++) {
            double min = Double.MAX_VALUE;
            for(int i=1; i<t.length; i++) {
                if(t[i][l] < min) {
                    min = t[i][l];
                }
            }
            for(int i=1; i<t.length; i++) {
                t[i][l] -= min;
            }
        }
    }



    /**
     * Returns the minimum of the sum of cost[i][σ(i)] over all one-to-one assignments σ of rows to
     * columns. cost must be square and is not modified. With n = 0 nothing is assigned and the
     * result is 0.
     */
    public static double hungarianCost(double cost[][]) {
        int n = cost.length;
        // 1-based copy of the cost matrix used by the assignment steps
        double t[][] = new double[n+1][n+1];
        for(int i=0; i<n; i++) {
            for(int j=0; j<n; j++) {
                t[i+1][j+1] = cost[i][j];
            }
        }
        // x and y hold the row-to-column and column-to-row selections that greedy_sel fills,
        // 1-based, with 0 meaning none.
        int x[] = new int[n+1];
        int y[] = new int[n+1];
        // L marks rows and C marks columns during the covering step, and both are cleared on every
        // round.
        boolean L[] = new boolean[n+1];
        boolean C[] = new boolean[n+1];
        // If the row reduction alone gives every row a zero in a distinct column, that selection
        // is already optimal and the column step is skipped.
        substract_rows(t);
        greedy_sel(t, x, y);
        if(sel_found(x))
        {
            return comp_val(cost, x);
        }
        substract_columns(t);
        while(true)
        {
            // Each round rebuilds the zero selection. While it is still incomplete, rows and
            // columns are marked and t is adjusted so that a new zero appears where a marked row
            // meets an unmarked column.
            greedy_sel(t, x, y);
            if(sel_found(x))
            {
                return comp_val(cost,x);
            }
            Arrays.fill(L, false);
            Arrays.fill(C, false);
            // Unassigned rows are marked, every column with a zero in a marked row is marked, and
            // the row already assigned to that column is marked too. Rows reached through y[j] have
            // their zeros scanned as well, so passes repeat until no new column is marked.
            boolean marked = true;
            while(marked)
            {
                marked = false;
                for(int i=1; i<=n; i++)
                {
                    if(x[i] == 0 || L[i])
                    {
                        L[i] = true;
                        for(int j=1; j<=n; j++)
                        {
                            if(t[i][j] == 0 && !C[j])
                            {
                                C[j] = true;
                                marked = true;
                                if(y[j] != 0)
                                {
                                    L[y[j]] = true;
                                }
                            }
                        }
                    }
                }
            }
            // min is the smallest entry in a marked row and an unmarked column. Every zero in a
            // marked row has had its column marked, so all these entries are positive.
            double min = Double.MAX_VALUE;
            for(int i=1; i<=n; i++)
            {
                for(int j=1; j<=n; j++)
                {
                    if(L[i] && !C[j] && t[i][j] != 0 && t[i][j] < min)
                    {
                        min = t[i][j];
                    }
                }
            }
            // Subtracting min from cells in marked rows and unmarked columns makes the cell that
            // held min zero. Adding min to cells in unmarked rows and marked columns keeps entries
            // there from going negative, and all other cells stay the same. A selected zero is
            // either in a marked row and marked column or in an unmarked row and unmarked column,
            // so it survives for the next greedy_sel.
            for(int i=1; i<=n; i++)
            {
                for(int j=1; j<=n; j++)
                {
                    if(L[i] && !C[j] && t[i][j] != 0)
                    {
                        t[i][j] -= min;
                    }
                    else if(!L[i] && C[j])
                    {
                        t[i][j] += min;
                    }
                }
            }
        }
    }

}
