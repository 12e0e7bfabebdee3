package com.daltemex.icon.gdata.objects.Barcodes;

import android.graphics.RectF;

import com.daltemex.icon.data.objects.BarcodeData;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class GBarcodeCode128C extends GBarcodeCode128Auto
{
    private static final Pattern sPattern = Pattern.compile("");
    
    public GBarcodeCode128C(BarcodeData bdata, RectF r)
    {
        super(bdata, r);
    }
    
    @Override
    protected boolean IsValid(String text)
    {
        boolean bPassed = true;
        
        // make sure we have a valid (digits only) string
        if (BarcodeHelper.sharedinstance().getContainsNonDigits(text))
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
            bPassed = false;
        }
        // make sure we don't exceed the 60 digits limit
        else if (text.length() > 60)
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeExceed60DigitsLimit;
            bPassed = false;
        }
        // make sure we have an even number of digits in the string
        else if ((text.length() % 2) > 0)
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeEvenCharactersOnly;
            bPassed = false;
        }
        else if (!sPattern.matcher(text).matches())
        {
            BarcodeLastError = BarcodeErrorCode.BarcodeErrorCodeDigitsOnly;
            bPassed = false;
        }
        return bPassed;
    }

    @Override
    protected ArrayList<Tuple<String, Integer>> CodeInputData()
    {
        Tuple<String, Integer> start2 = Code128CTable.get("START_C");
        ArrayList<Tuple<String, Integer>> characterTuples = new ArrayList<Tuple<String, Integer>>();

        /*Lets add the start code to encoded data*/
        characterTuples.add(start2);

        /*We will split data input string into pairs of digits*/
        // and then we will add those pairs to a new list of tuples to be processed
        String inpuText = barcodeData.getText();
        Tuple<String, Integer> newcharacter;
        for (int charPos = 0; charPos < inpuText.length(); charPos += 2)
        {
            String pair = Character.toString(inpuText.charAt(charPos)) + Character.toString(inpuText.charAt(charPos + 1));
            newcharacter = Code128CTable.get(pair);
            characterTuples.add(newcharacter);
        }
        return characterTuples;
    }
}
