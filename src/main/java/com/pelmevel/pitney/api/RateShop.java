/*
 * Validates a rate-shop request and, only when every check passes, hands the unchanged input
 * document to a new PitneyBowesAdaptor for rating. Checks run in a fixed order, and the first
 * failure throws a YFCException carrying a PB code, so a request missing both RateGroup and ToCity
 * reports PB001. Only the rate group check reaches the platform: rateGroupVal calls
 * getCommonCodeList through the shared PitneyBowesAdaptorUtil and accepts the value only if it
 * matches a configured code.
 */
package com.pelmevel.pitney.api;

import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.ycs.business.adaptor.PitneyBowesAdaptor;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorConstants;
import com.pelmevel.ycs.business.adaptor.util.PitneyBowesAdaptorUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Document;

public class RateShop {

    private static YFCLogCategory _cat = YFCLogCategory.instance("com.pelmevel.CustomCode");
    PitneyBowesAdaptorUtil  pitneyBowesAdaptorUtil = new  PitneyBowesAdaptorUtil();
    public RateShop() throws YIFClientCreationException {
    }

    public Document rateShop(YFSEnvironment env, Document inXML) throws YFCException, YIFClientCreationException {

        YFCDocument yfcRateShopInputDoc = YFCDocument.getDocumentFor(inXML);
        YFCElement yfcEleRateShopIn = yfcRateShopInputDoc.getDocumentElement();

        //Compulsory elements
        YFCElement yfcShipmentElement = yfcEleRateShopIn.getChildElement("Shipment", true);
        // Takes the first Package anywhere under Shipment, so later packages are not validated;
        // the weight check below copes with a null here.
        YFCNodeList<YFCElement> list = yfcShipmentElement.getElementsByTagName("Package");
        YFCElement yfcpackageElement = list.item(0);

        //RateGroup
        String rateGroupInput = yfcEleRateShopIn.getAttribute("RateGroup");
        // An absent attribute and an empty value both report PB001. Only a non-empty numeric value
        // reaches rateGroupVal, so the platform lookup runs only for input that has already passed
        // the cheaper checks.
        if ("".equalsIgnoreCase(rateGroupInput) || !yfcEleRateShopIn.hasAttribute("RateGroup")) { 
            throw new YFCException("PB001");
        } 
        else if (!NumberUtils.isNumber(rateGroupInput))  {
            throw new YFCException("PB002");
        }
        else {
            boolean isValidRateGroup = rateGroupVal(env, rateGroupInput);
            if (!isValidRateGroup) {
                throw new YFCException("PB015");
            }
        }

        //ToCity
        String toCityInput = yfcShipmentElement.getAttribute("ToCity");
        if ("".equalsIgnoreCase(toCityInput) || !yfcShipmentElement.hasAttribute("ToCity")) { 
            throw new YFCException("PB003");
        }

        //ToState
        String toStateInput = yfcShipmentElement.getAttribute("ToState");
        if ("".equalsIgnoreCase(toStateInput) || !yfcShipmentElement.hasAttribute("ToState")) { 
            throw new YFCException("PB004");
        }

        //ToCountry
        String toCountryInput = yfcShipmentElement.getAttribute("ToCountry");
        if ("".equalsIgnoreCase(toCountryInput) || !yfcShipmentElement.hasAttribute("ToCountry")) { 
            throw new YFCException("PB005");
        }

        //ToZip
        String toZipInput = yfcShipmentElement.getAttribute("ToZip");
        if ("".equalsIgnoreCase(toZipInput) || !yfcShipmentElement.hasAttribute("ToZip")) { 
            throw new YFCException("PB006");
        }

        //Weight
        String weightInput = yfcpackageElement == null ? "" : yfcpackageElement.getAttribute("Weight");
        // Weight must be present and non-empty (PB007) and parse as a number (PB008). No range is
        // checked, so a weight of zero or a negative weight passes.
        if ("".equalsIgnoreCase(weightInput) || !yfcpackageElement.hasAttribute("Weight")) { 
            throw new YFCException("PB007");
        }
        else if (!NumberUtils.isNumber(weightInput)) {
            throw new YFCException("PB008");
        }

        //FilterMode
        String FilterModeInput = yfcEleRateShopIn.getAttribute("FilterMode");
        // An absent or empty FilterMode skips every filter check. Otherwise only the exact strings
        // 0 to 3 are accepted, so 03 or a value with spaces throws PB009.
        if (yfcEleRateShopIn.hasAttribute("FilterMode") && !"".equalsIgnoreCase(FilterModeInput)) {
            if(!FilterModeInput.equals("0") && !FilterModeInput.equals("1") && !FilterModeInput.equals("2") && !FilterModeInput.equals("3"))
            {
                throw new YFCException("PB009");    
            }
            else {
                // Mode 3 also needs a FilterScacs child (PB011) whose first FilterScac child
                // (PB012) has a non-empty Scac (PB010); further FilterScac siblings are not
                // inspected.
                if (FilterModeInput.equals("3")) {
                    if (yfcEleRateShopIn.getChildElement("FilterScacs") == null) { 
                        throw new YFCException("PB011");
                    }
                    else 
                    {
                        YFCElement yfcFilterScacsElement = yfcEleRateShopIn.getChildElement("FilterScacs");
                        if (yfcFilterScacsElement.getChildElement("FilterScac") == null) {
                            throw new YFCException("PB012");
                        }
                        else {
                            YFCElement yfcFilterScacElement = yfcFilterScacsElement.getChildElement("FilterScac");
                            String filterScacInput = yfcFilterScacElement.getAttribute("Scac");
                            if (!yfcFilterScacElement.hasAttribute("Scac") || "".equalsIgnoreCase(filterScacInput)) {
                                throw new YFCException("PB010");
                            }
                        }
                    }
                }
            }

        }



        // The adaptor receives the original inXML, not the YFC wrapper used for validation, and a
        // fresh adaptor is built on each call.
        PitneyBowesAdaptor oPBA = new PitneyBowesAdaptor();
        return oPBA.rateShop(env, inXML);
    }


    /**
     * Returns true when rateGroupInput equals the CodeValue of any CommonCode returned for the
     * rate group code type. The comparison is exact string equality, so 2.0 passes the numeric
     * check in rateShop but fails here when the configured value is 2. An empty result list yields
     * false, and rateShop then throws PB015.
     */
    private boolean rateGroupVal(YFSEnvironment env, String rateGroupInput) throws YFCException {

       YFCDocument yfcDocCommonCodeList = YFCDocument.getDocumentFor(
              new StringBuilder().append("<CommonCode CodeType=\"")
              .append(PitneyBowesAdaptorConstants.RATE_GROUP).append("\" />").toString());
        Document yfcDocgetCommonCode = pitneyBowesAdaptorUtil.callApi(env, null, yfcDocCommonCodeList.getDocument(), "getCommonCodeList", true);
        YFCDocument yfcRateOutDoc = YFCDocument.getDocumentFor(yfcDocgetCommonCode);
        YFCNodeList<YFCElement> yfccodeValue = yfcRateOutDoc.getElementsByTagName("CommonCode");
        int icommonCodeSize = yfccodeValue.getLength();
        for (int i=0;i<icommonCodeSize;i++)
        {
              if(rateGroupInput.equals(yfccodeValue.item(i).getAttribute("CodeValue")))
              {
                  return true;
              }
        }

        return false;
    }



}
