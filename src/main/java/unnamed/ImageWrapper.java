/*
 * Adapts an LCDUI Image to Icon, reporting zero width and height when it holds no image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class ImageWrapper
  implements Icon
{
  private Image image;

  public ImageWrapper(Image image)
  {
    this.image = image;
  }

  public ImageWrapper(ByteSlice imageData)
  {
    // The length is end minus offset, so end is exclusive; offset 4 and end 10 decode 6 bytes.
    image = Image.createImage(imageData.getBytes(), imageData.getOffset(), imageData.getEnd() - imageData.getOffset());
  }

  public int getHeight()
  {
    if (image != null) {
      return image.getHeight();
    }
    return 0;
  }

  public int getWidth()
  {
    if (image != null) {
      return image.getWidth();
    }
    return 0;
  }

  public Object getImage()
  {
    return image;
  }
}
