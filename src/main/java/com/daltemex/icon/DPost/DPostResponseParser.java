/*
 * Turns XML response strings into flat maps or product lists, each call with its own XmlPullParser
 * and namespace processing off. Four of the methods walk events keeping a stack of open tag names
 * and store each text node under a key built from that stack. parseProductList instead builds a
 * product item per product element from its descendants' attributes. Every method catches any
 * exception, prints it and returns whatever it had collected up to that point, so malformed input
 * yields a partial or empty result rather than an error.
 */
package com.daltemex.icon.DPost;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

class DPostResponseParser {
    /**
     * Keys are open tag names, each followed by a backslash. For example, <a><b>x</b></a> maps
     * "a\b\" to "x". Whitespace between tags is a text node too, so a newline inside <a> is stored
     * under "a\". A later text node at the same path overwrites the earlier one.
     */
    static HashMap<String, String> parseBuyStamp(String response) {
        HashMap<String, String> resultMap = new HashMap<>();

        XmlPullParser parser = Xml.newPullParser();

        List<String> tagList = new ArrayList<>();
        String currentPath = "";
        int type;
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            // nextTag skips the prolog and whitespace to the root start tag and throws if the
            // first real event is not a tag. The START_DOCUMENT case below is therefore never
            // reached.
            parser.nextTag();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                type = parser.getEventType();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName() != null)
                            tagList.add(parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        String ss = parser.getText();
                        currentPath = "";
                        for (String s : tagList) {
                            // Rebuilt from the whole stack for each text node, so the cost grows
                            // with nesting depth.
                            currentPath = currentPath + s + "\\";
                        }
                        resultMap.put(currentPath, ss);
                        break;
                    case XmlPullParser.END_TAG:
                        // Pops the innermost name so that following text is keyed by the enclosing
                        // path.
                        tagList.remove(tagList.size() - 1);
                        break;
                }

                // next, unlike nextToken, reports CDATA sections as TEXT, so CDATA content is
                // stored like plain text.
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * Same path-keyed walk as parseBuyStamp, with the same keys and overwrite rule.
     */
    static HashMap<String, String> parseProductPreview(String response) {
        HashMap<String, String> resultMap = new HashMap<>();

        XmlPullParser parser = Xml.newPullParser();

        List<String> tagList = new ArrayList<>();
        String currentPath = "";
        int type;
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            parser.nextTag();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                type = parser.getEventType();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName() != null)
                            tagList.add(parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        String ss = parser.getText();
                        currentPath = "";
                        for (String s : tagList) {
                            currentPath = currentPath + s + "\\";
                        }
                        resultMap.put(currentPath, ss);
                        break;
                    case XmlPullParser.END_TAG:
                        tagList.remove(tagList.size() - 1);
                        break;
                }

                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * Product elements open a new item. Tags read before the matching end tag write their
     * attributes into the most recently opened item, and the end tag appends it to the list. Text
     * is ignored. Input with "&" in the value "a&b" reads back as "a&b" in every attribute;
     * "&amp;" in the input reads back as "&amp;" except in name.
     */
    static ArrayList<DPostSalesProductItem> parseProductList(String response) {
        // Every & is escaped so that raw ampersands parse. An "&amp;" already in the input
        // therefore reads back as "&amp;", which the name setter below turns back into "&".
        response = response.replace("&", "&amp;");
        ArrayList<DPostSalesProductItem> resultArrayList = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        int type;
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            parser.nextTag();
            // Holds the item being filled; it is null between products.
            DPostSalesProductItem productItem = null;
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                type = parser.getEventType();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("SalesProduct".equals(parser.getName()) || "BasicProduct".equals(parser.getName())) {
                            productItem = new DPostSalesProductItem();
                            // Marks whether the item came from a BasicProduct rather than a
                            // SalesProduct element.
                            productItem.isBasicProductItem = "BasicProduct".equals(parser.getName());
                        }
                        if ("extendedIdentifier".equals(parser.getName())) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if (attrName.equals("ProdWS-ID")) {
                                    productItem.setProdWSID(attrValue);
                                } else if (attrName.equals("name")) {
                                    productItem.setName(attrValue.replace("&amp;", "&"));
                                } else if (attrName.equals("destination")) {
                                    productItem.setDestination(attrValue);
                                }
                            }
                        }
                        // calculatedGrossPrice and grossPrice both set the item's numeric and
                        // formatted price, so whichever of the two tags appears later in the
                        // product wins.
                        if ("calculatedGrossPrice".equals(parser.getName())) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if (attrName.equals("value")) {
                                    productItem.setCalculatedGrossPrice(attrValue);
                                }
                            }
                        }
                        if ("grossPrice".equals(parser.getName())) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if (attrName.equals("value")) {
                                    productItem.setGrossPrice(attrValue);
                                }
                            }
                        }
                        if ("externIdentifier".equals(parser.getName())) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if (attrName.equals("id")) {
                                    productItem.setId(attrValue);
                                }
                            }
                        }

                        // A product may carry several references; each one is appended in document
                        // order.
                        if ("accountProductReference".equals(parser.getName())) {
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = parser.getAttributeName(i);
                                String attrValue = parser.getAttributeValue(i);
                                if (attrName.equals("ProdWS-ID")) {
                                    productItem.addAccountReference(attrValue);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the closing tag of a product element adds the item, so a product
                        // cut off by the end of the input is not returned.
                        if ("SalesProduct".equals(parser.getName()) || "BasicProduct".equals(parser.getName())) {
                            resultArrayList.add(productItem);
                            productItem = null;
                        }
                        break;
                }

                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultArrayList;
    }

    /**
     * Returns a map with the single key "shopOrderId" when that element exists, else an empty map.
     * For example, <r><shopOrderId><![CDATA[42]]></shopOrderId></r> yields {"shopOrderId": "42"}.
     */
    static HashMap<String, String> parseShopOrderID(String response) {
        HashMap<String, String> resultMap = new HashMap<String, String>();

        XmlPullParser parser = Xml.newPullParser();

        int type;
        try {
            // Set on the first shopOrderId start tag, after which text nodes are captured into
            // currentCData.
            boolean isCdataValue = false;

            String currentCData = "";

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            parser.nextTag();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                type = parser.getEventType();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if ("shopOrderId".equals(parser.getName())) {
                            isCdataValue = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Keeps only the last text node seen, so with several text nodes inside
                        // the element, the final one is stored.
                        if (isCdataValue)
                            currentCData = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if ("shopOrderId".equals(parser.getName())) {
                            // A repeated shopOrderId element overwrites the earlier entry.
                            resultMap.put("shopOrderId", currentCData);
                        }
                        break;
                }

                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * Same path-keyed walk as parseBuyStamp.
     */
    static HashMap<String, String> parseAuth(String response) {
        List<String> tagList = new ArrayList<>();
        HashMap<String, String> resultMap = new HashMap<String, String>();

        XmlPullParser parser = Xml.newPullParser();

        String currentPath = "";
        int type;
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            parser.nextTag();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                type = parser.getEventType();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName() != null)
                            tagList.add(parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        String ss = parser.getText();
                        currentPath = "";
                        for (String s : tagList) {
                            currentPath = currentPath + s + "\\";
                        }
                        resultMap.put(currentPath, ss);
                        break;
                    case XmlPullParser.END_TAG:
                        tagList.remove(tagList.size() - 1);
                        break;
                }

                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultMap;
    }
}
