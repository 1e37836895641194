/*
 * Cuts a byte array into consecutive chunks of a fixed size, with the last chunk holding whatever
 * remains. Each chunk is first collected as a list of boxed bytes and then copied into a jagged
 * byte array.
 */
package info.mivirel.kcdhrss.helpers;

import java.util.ArrayList;
import java.util.List;

public class ArrayHelper
{

    public static byte[][] SplitBytes(byte[] sourceArray, int subSize)
    {
        int count;

        // The chunk count is length divided by subSize, rounded up. For example, length 10 with
        // subSize 4 gives 3 chunks of sizes 4, 4 and 2. A subSize of zero throws
        // ArithmeticException, and an empty array yields zero chunks.
        if (sourceArray.length % subSize == 0)
        {
            count = sourceArray.length / subSize;
        }
        else
        {
            count = sourceArray.length / subSize + 1;
        }

        List<List<Byte>> subArrayList = new ArrayList<List<Byte>>();

        for (int i = 0; i < count; i++)
        {
            int index = i * subSize;

            List<Byte> list = new ArrayList<Byte>();
            int j = 0;
            // The index bound stops the final, shorter chunk at the end of the source array.
            while (j < subSize && index < sourceArray.length)
            {
                list.add(sourceArray[index++]);
                j++;
            }

            subArrayList.add(list);
        }


        byte[][] subArrays = new byte[subArrayList.size()][];

        for (int i = 0; i < subArrayList.size(); i++)
        {
            List<Byte> subList = subArrayList.get(i);

            byte[] subArrayItem = new byte[subList.size()];
            for (int j = 0; j < subList.size(); j++)
            {
                subArrayItem[j] = subList.get(j);
            }
            subArrays[i] = subArrayItem;
        }


        return subArrays;
    }

}
