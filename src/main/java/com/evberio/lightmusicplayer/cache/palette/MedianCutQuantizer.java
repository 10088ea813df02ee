/*
 * Derives one color from a Bitmap by clustering pixel colors into ColorBox groups and returning
 * the first color of a palette built from them. quantize seeds boxes from sampled pixels and
 * merges close seeds until no more than size remain. It then repeatedly assigns every pixel to its
 * nearest box and lets isStable move each box to its running average, until the colors stop moving
 * or a pixel count cap is reached. extractPalette sorts the boxes by channel sum and picks up to
 * three of them. pixelAt reads whichever bitmap quantize was last given.
 */
package com.evberio.lightmusicplayer.cache.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MedianCutQuantizer {
	
	Bitmap image = null;
	/**
	 * Codes 1 to 3 name a color channel in extractPalette, and a left, center or right position in
	 * dominantChannel's result.
	 */
	final int red = 1;
	final int green = 2;
	final int blue = 3;
	
	public int quantize(Bitmap input, int size, int scale){
		image = input;
		int rows = image.getWidth();
		int cols = image.getHeight();
		
		// Each step equals the full dimension, so only pixel (0,0) is sampled and the list starts
		// with one box; a 200x100 image gives steps of 200 and 100.
		int xScale = rows/1;
		int yScale = cols/1;
		
		ArrayList<ColorBox> box = new ArrayList<ColorBox>();		//initialize small array of pixels
		for (int x=0; x<rows; x+=xScale){
			for (int y=0; y<cols; y+=yScale){
				ColorBox c = new ColorBox();
				c.color = pixelAt(x,y);
				box.add(c);
			}
		}
		
		int i=0, j=0;		//eliminate similar pixels
		int threshold = 6;
		
		// While too many boxes remain, any later box closer than threshold to an earlier one is
		// dropped, and each full pass raises threshold by one to widen the merge.
		while (box.size()>size){
			for (i=0; i<box.size(); i++){
				for (j=i+1; j<box.size(); j++){
					if (box.get(i).color.distance(box.get(j).color)<threshold)
						box.remove(j);
				}
			}
			threshold++;
			
		}
		int loops=0;
		// Each pass adds every pixel to the box whose color is nearest; minDistance starts at
		// 10000, above the largest possible distance of about 441, so some box is always chosen.
		// Box sums are never reset, so averages cover all passes so far. loops counts pixels and
		// is checked only after a full pass, so a 100x100 image hits the cap after 500 passes.
		do{
			for (i=0; i<rows; i++)  //find distances to other pixels and add to respective Quartz
			for (j=0; j<cols; j++){
				Rgb color = pixelAt(i,j);
				int bestIndex=0;
				int distance, minDistance=10000;
				for (int ii=0; ii<box.size(); ii++){
					distance = color.distance(box.get(ii).color);
					if (distance<minDistance){
						minDistance = distance;
						bestIndex = ii;
					}
				}
				box.get(bestIndex).add(color);
				loops++;
			}
		}while (isStable(box)==false && loops<5000000);
		
		List<Rgb> palette = extractPalette(box);
		for (i=0; i<palette.size(); i++){  //print the palette
			System.out.println(palette.get(i).toString());
		}
		
		// Only the first palette entry is returned, made opaque by Color.rgb.
		return Color.rgb(palette.get(0).red, palette.get(0).green, palette.get(0).blue);
	}
	
	public class Rgb{
		int red;
		int green;
		int blue;
		
		Rgb(){}
		
		/**
		 * Euclidean distance truncated to int: (0,0,0) to (3,4,0) gives 5.
		 */
		public int distance(Rgb e){			// computes distance between two colors
			return (int) Math.sqrt((red-e.red)*(red-e.red)+(green-e.green)*(green-e.green)+(blue-e.blue)*(blue-e.blue));
		}
		
		public void accumulate(Rgb e){		//adds the components of e to this color
			red += e.red;
			green += e.green;
			blue += e.blue;
		}
		
		@Override
		public boolean equals(Object o){
			Rgb e = (Rgb) o;
			return (red == e.red) && (green == e.green) && (blue == e.blue);
		}
		
		@Override
		public int hashCode(){
			return super.hashCode();
		}
		
		@Override
		public String toString(){
			return "R="+red+" G="+green+" B="+blue;
		}
	}
	
	public class ColorBox{
		Rgb color;
		int sumRed=0;
		int sumGreen=0;
		int sumBlue=0;
		int count=0;
		
		public ColorBox(){};
		
		/**
		 * Integer mean of everything added, so sums of 30, 60 and 90 over a count of 3 give
		 * (10,20,30). An empty box returns its current color object itself.
		 */
		public Rgb average(){
			Rgb average = new Rgb();
			if (count!=0){
				average.red = sumRed/count;
				average.green = sumGreen/count;
				average.blue = sumBlue/count;
			}else
				average = color;
			return average;
		}
		
		public void add(Rgb c){
			sumRed += c.red;
			sumGreen += c.green;
			sumBlue += c.blue;
			count++;
		}
	}
	
	/**
	 * Orders boxes by red+green+blue of their current color, lowest first.
	 */
	class SumComparator implements Comparator{
		
		public int compare(Object o1, Object o2){
			ColorBox a = (ColorBox) o1;
			ColorBox b = (ColorBox) o2;
			
			return Integer.compare(a.color.red+a.color.green+a.color.blue, b.color.red+b.color.green+b.color.blue);
				
		}
	
	}
	
	/**
	 * i is the x column and j the y row; the alpha byte is masked away.
	 */
	public Rgb pixelAt(int i, int j){
		Rgb e = new Rgb();
		
		int c = image.getPixel(i,j);
		
		e.red = (c & 0xFF0000)>>16;
		e.green = (c & 0x00FF00)>>8;
		e.blue = (c & 0x0000FF);
		
		return e;
	}
	
	/**
	 * Moves each box color to its average as a side effect, so it runs once per pass. It reports
	 * stable when the summed old colors equal the summed averages in every channel.
	 */
	public boolean isStable(List<ColorBox> quartzes){
		Rgb sum = new Rgb(); 		//sum of the current box colors
		Rgb sumMeans = new Rgb();    //sum of the box averages
		
		for (ColorBox s: quartzes){       
			sum.accumulate(s.color);      //add the current color
			sumMeans.accumulate(s.average());  //add the average
			s.color = s.average();      //compute the average for the next iteration			
		}

		return sum.equals(sumMeans);
	}
	
	/**
	 * Sorts the list in place. Three or fewer boxes come back whole in sum order; more boxes yield
	 * exactly three entries centered on the interior box whose two neighbour distances add up
	 * least.
	 */
	public List<Rgb> extractPalette(List<ColorBox> quartzes){
		List<Rgb> palette = new ArrayList<>();
		
		Collections.sort(quartzes,new SumComparator());
		if (quartzes.size()<=3){
			for (int i=0; i<quartzes.size();i++){
				palette.add(quartzes.get(i).color);
			}
		}else{		 //find the smallest spike
			int distance;
			int min=100000;
			int minIndex=1;
			// Only interior indices are tried, so minIndex-1 and minIndex+1 exist; minIndex starts
			// at 1 for the same reason.
			for (int i=1; i<quartzes.size()-1; i++){
				distance = quartzes.get(i+1).color.distance(quartzes.get(i).color)+quartzes.get(i).color.distance(quartzes.get(i-1).color);
				if (distance<min){
					min = distance;
					minIndex = i;
				}
			}
			
			int channel = 0;
			// channel is the largest component of that box's color, with ties going to red and
			// then green; one of the three tests always holds.
			if (quartzes.get(minIndex).color.red>=quartzes.get(minIndex).color.green && quartzes.get(minIndex).color.red>=quartzes.get(minIndex).color.blue)
				channel = red;
			else if (quartzes.get(minIndex).color.green>=quartzes.get(minIndex).color.red && quartzes.get(minIndex).color.green>=quartzes.get(minIndex).color.blue)
				channel = green;
			else if (quartzes.get(minIndex).color.blue>=quartzes.get(minIndex).color.green && quartzes.get(minIndex).color.blue>=quartzes.get(minIndex).color.red)
				channel = blue;
			
			int dominantChannel;
			
			switch (channel){
				case 1: 
					dominantChannel = dominantChannel(quartzes.get(minIndex-1).color.red, quartzes.get(minIndex).color.red, quartzes.get(minIndex+1).color.red);
					  //order correctly before putting	
					palette.add(quartzes.get(minIndex-2+dominantChannel).color); 
					
					if (dominantChannel==1){
						if (quartzes.get(minIndex).color.red>quartzes.get(minIndex+1).color.red){
								palette.add(quartzes.get(minIndex).color);
								palette.add(quartzes.get(minIndex+1).color);
						}else{
								palette.add(quartzes.get(minIndex+1).color);
								palette.add(quartzes.get(minIndex).color);
						}
					}
					
					if (dominantChannel==2){
						if (quartzes.get(minIndex-1).color.red>quartzes.get(minIndex+1).color.red){
								palette.add(quartzes.get(minIndex-1).color);
								palette.add(quartzes.get(minIndex+1).color);
						}else{
								palette.add(quartzes.get(minIndex+1).color);
								palette.add(quartzes.get(minIndex-1).color);
						}
					}
	
					if (dominantChannel==3){
						if (quartzes.get(minIndex-1).color.red>quartzes.get(minIndex).color.red){
								palette.add(quartzes.get(minIndex-1).color);
								palette.add(quartzes.get(minIndex).color);
						}else{
								palette.add(quartzes.get(minIndex).color);
								palette.add(quartzes.get(minIndex-1).color);
						}
					}
					
					break;
					
				case 2:
					dominantChannel = dominantChannel(quartzes.get(minIndex-1).color.green, quartzes.get(minIndex).color.green, quartzes.get(minIndex+1).color.green);
				  //order correctly before putting	
					palette.add(quartzes.get(minIndex-2+dominantChannel).color); 
					
					// As in the red case, the two remaining boxes are ordered by their red value.
					if (dominantChannel==1){
						if (quartzes.get(minIndex).color.red>quartzes.get(minIndex+1).color.red){
								palette.add(quartzes.get(minIndex).color);
								palette.add(quartzes.get(minIndex+1).color);
						}else{
								palette.add(quartzes.get(minIndex+1).color);
								palette.add(quartzes.get(minIndex).color);
						}
					}
					
					if (dominantChannel==2){
						if (quartzes.get(minIndex-1).color.red>quartzes.get(minIndex+1).color.red){
								palette.add(quartzes.get(minIndex-1).color);
								palette.add(quartzes.get(minIndex+1).color);
						}else{
								palette.add(quartzes.get(minIndex+1).color);
								palette.add(quartzes.get(minIndex-1).color);
						}
					}
	
					if (dominantChannel==3){
						if (quartzes.get(minIndex-1).color.red>quartzes.get(minIndex).color.red){
								palette.add(quartzes.get(minIndex-1).color);
								palette.add(quartzes.get(minIndex).color);
						}else{
								palette.add(quartzes.get(minIndex).color);
								palette.add(quartzes.get(minIndex-1).color);
						}
					}
					
					break;
					
				case 3:
					dominantChannel = dominantChannel(quartzes.get(minIndex-1).color.blue, quartzes.get(minIndex).color.blue, quartzes.get(minIndex+1).color.blue);
				  //order correctly before putting	
					palette.add(quartzes.get(minIndex-2+dominantChannel).color); 
					
					if (dominantChannel==1){
						if (quartzes.get(minIndex).color.red>quartzes.get(minIndex+1).color.red){
								palette.add(quartzes.get(minIndex).color);
								palette.add(quartzes.get(minIndex+1).color);
						}else{
								palette.add(quartzes.get(minIndex+1).color);
								palette.add(quartzes.get(minIndex).color);
						}
					}
					
					if (dominantChannel==2){
						if (quartzes.get(minIndex-1).color.red>quartzes.get(minIndex+1).color.red){
								palette.add(quartzes.get(minIndex-1).color);
								palette.add(quartzes.get(minIndex+1).color);
						}else{
								palette.add(quartzes.get(minIndex+1).color);
								palette.add(quartzes.get(minIndex-1).color);
						}
					}
	
					if (dominantChannel==3){
						if (quartzes.get(minIndex-1).color.red>quartzes.get(minIndex).color.red){
								palette.add(quartzes.get(minIndex-1).color);
								palette.add(quartzes.get(minIndex).color);
						}else{
								palette.add(quartzes.get(minIndex).color);
								palette.add(quartzes.get(minIndex-1).color);
						}
					}
					
					break;
			}
		}
		
		return palette;
	}
	
	/**
	 * Returns 1, 2 or 3 for the largest argument, with ties going to the earlier one; one branch
	 * always matches, so 0 is never returned.
	 */
	public int dominantChannel(int left, int center, int right){
		int dominant = 0;
		if ((left>=center) && (left>=right))
			dominant = red;
		else if ((center>=left) && (center>=right))
			dominant = green;
		else if ((right>=left) && (right>=center))
			dominant = blue;
		
		return dominant;
	}
	

}
